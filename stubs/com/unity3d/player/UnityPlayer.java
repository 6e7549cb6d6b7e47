// Stand-in for the Unity engine: the game's view is a plain coloured view, and a message to the
// game (a C# script's method on a game object) is only logged under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Extends View here, whereas Unity's class is a FrameLayout.
 */
public class UnityPlayer extends View {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(34, 34, 68));
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
