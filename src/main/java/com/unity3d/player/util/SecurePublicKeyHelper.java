/*
 * Builds a key string from three literal pieces, two here and one from ThirdPartSecureHelper, and
 * swaps the case of each ASCII letter once in the constructor; returnSecurekey turns the stored
 * bytes back into a String.
 */
package com.unity3d.player.util;

public class SecurePublicKeyHelper {
	private String keySecure;
	private byte bytesS[];
	
	public SecurePublicKeyHelper(){
		 // Order matters: first, second, then third part.
		 keySecure = returnFirstPart() + returnSecondPart() + ThirdPartSecureHelper.returnThirdPart();
		 
		 bytesS = keySecure.getBytes();
		 // swap the case of every ASCII letter to restore the key
		 int j = bytesS.length;
		 for(int i=0;i<j;i++){
			 if(bytesS[i] >= 'A' && bytesS[i] <= 'Z')
			 {
					// For example 'K' (75) becomes 107, which is 'k'; digits, '+' and '/' stay as
					// they are.
					bytesS[i] = (byte) (bytesS[i] - 65 + 97);
			 }else if(bytesS[i] >= 'a' && bytesS[i] <= 'z'){
					bytesS[i] = (byte) (bytesS[i] -97 + 65);
			 }
		 }
	}
	
	public String returnSecurekey()
	{
		return new String(bytesS);
	}
	
public String returnFirstPart()
{
	return "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaH98WYMz6Bl+n4iMyWGE+RH1QSvcDkzfcgq0e2TLQENAeHtStvPS8T33UdXhE/GTfreRZrJR/lpEACRiCihpXr7nfYXgz9STrIdy9tUkbRvXeTcF";
}

public String returnSecondPart()
{
	return "EXG9HWSFJDtnHRlnJG1OgR0zh4Fu4RmihXUuI8G+e+PIpuXNudQF0EFBXUmj5TnMf0eAzIqG2AbjglJVjqTiR+yDK2BwV/DTMrzueklPTTHijhEHa9E6X2rxgbavJS/PveMV4W7zfICyD5xyhKjgLeiCqP";
}

}
