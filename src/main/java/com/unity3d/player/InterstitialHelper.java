/*
 * Wraps the Google Mobile Ads SDK for a Unity player activity. It loads one interstitial and one
 * rewarded video, shows them on request, and reports outcomes back to Unity objects through
 * UnityPlayer.UnitySendMessage. loadInterstitialsOnStart configures and initializes the SDK, then
 * calls LoadAll, which creates both ad objects; the show and check methods depend on that having
 * happened. Interstitials are rate-limited by a last-ad timestamp kept in default
 * SharedPreferences and by the interstitialShown flag, both updated from the interstitial
 * listener. A Handler re-polls the rewarded video every three seconds into the static hasVideo
 * until onDestroy removes the pending post.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Arrays;

public class InterstitialHelper {


    static final String AdMobRewardedVideoID="YOUR_ADMOB_REWARDED_VIDEO_ID";

      private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String AdMobBrojInterstitial = "YOUR_ADMOB_INTERSTITIAL_ID";
    /**
     * Static, so it is shared by every instance; videoAdsRunnable rewrites it on each poll, and
     * nothing else in this class assigns it.
     */
    public static boolean hasVideo = false;
    /**
     * When true, CheckVideoAds and PustiVideoReklame treat a loaded rewarded video as unavailable.
     */
    Boolean skipAdMobVideo = false;
    Boolean skipChartboost = false;
    Boolean skipFaceBook = false;
    /**
     * When true, CallInterstitial takes the no-ad branch even if an interstitial is loaded, so it
     * reports "nije" and starts a fresh load.
     */
    Boolean skipAdMob = false;
    private final String LOG_TAG = "Reklame";
    boolean logEnabled = true;
    SharedPreferences sp;
    /**
     * Preference key for the epoch-millisecond time the last interstitial finished;
     * CallInterstitial compares it with the current time.
     */
    private final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD="KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";
    private final long MIN_TIME_BETWEEN_ADS=30000; //Interval between ads
    public boolean interstitialShown=false; //interstitial will not appear while another one is shown
    public UnityPlayerActivity activityInstance = null;
    private InterstitialAd ad_mob_interstitialAd;
    private RewardedVideoAd mAd;
    /**
     * Set true once LoadAll has created both ad objects.
     */
    boolean inicijalizovaneReklame = false;
    String lokacijaReklameZaLog = "";



    /**
     * The no-argument Handler binds to the looper of the thread that constructs this helper, so
     * the polling callbacks run on that thread.
     */
    Handler videoAdsHandler = new Handler();
    /**
     * Polls the rewarded video state and then reposts itself, so once started it runs every 3000
     * ms until UnScheduleRunnable removes it.
     */
    Runnable videoAdsRunnable = new Runnable()
    {
        @Override
        public void run() {
            LogToConsole("AdmobRewaredVideo hasVideo CheckVideoAds");
            hasVideo = CheckVideoAds("");
            ScheduleRunnable();
        }

    };



    /**
     * Seeds the timestamp so the first CallInterstitial passes the interval check: at construction
     * time T it stores T - 30100, so a call at T sees a difference of 30100, which is not below
     * 30000. No ad objects are created here, so loadInterstitialsOnStart must follow.
     */
    public InterstitialHelper(UnityPlayerActivity playerActivity, boolean bLogEnabled)
    {
        logEnabled = bLogEnabled;
        LogToConsole("----> Interstitial helper initialized");

        activityInstance = playerActivity;
        interstitialShown = false;

        long currentTime = System.currentTimeMillis();
        sp = PreferenceManager.getDefaultSharedPreferences(playerActivity);
        sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD,(currentTime-MIN_TIME_BETWEEN_ADS-100)).apply();
    }
    /**
     * Only a false value records a timestamp, so the 30-second gap is measured from when an ad
     * finished, not from when it opened.
     */
    public void setInterstitialShown (boolean bShown){
    interstitialShown = bShown;
        if(!bShown){
            long currentTime = System.currentTimeMillis();
            sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD,currentTime).apply();
        }
    }



    public void PrikazanChartboost (boolean bShown){

    }

    public void SkloniChartBoost ()
    {

    }


    /**
     * InicijalizujVideoReklame also starts the poller, which calls mAd.isLoaded; this works
     * because mAd is assigned inside that method before the poller is scheduled.
     */
    public void LoadAll(){
        loadGoogleAdmobInterstitial ();
        InicijalizujVideoReklame ();
        inicijalizovaneReklame = true;
    }


    /**
     * The request configuration is set before initialize, so it covers every later request.
     * LoadAll runs immediately and does not wait for onInitializationComplete, which only logs.
     */
    public void loadInterstitialsOnStart ()
    {

        RequestConfiguration requestConfiguration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                        .build();
        MobileAds.setRequestConfiguration(requestConfiguration);



        MobileAds.initialize(activityInstance, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogToConsole("onInitializationComplete");
            }
        });

        LoadAll ();


    }

    /**
     * Each call replaces ad_mob_interstitialAd with a new object, attaches a new listener and
     * starts a load; the previous object is no longer referenced here.
     */
    private void loadGoogleAdmobInterstitial ()
    {
        ad_mob_interstitialAd = new InterstitialAd(activityInstance);
        ad_mob_interstitialAd.setAdUnitId(AdMobBrojInterstitial);

        setListenersForAdMobInterstitial();


        AdRequest adRequest = new AdRequest.Builder().build();
        ad_mob_interstitialAd.loadAd(adRequest);
    }

    /**
     * Besides tracking interstitialShown, the listener starts a new load after every close or
     * failure.
     */
    private void setListenersForAdMobInterstitial ()
    {
        ad_mob_interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                LogToConsole("----> Ad mob loaded");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                setInterstitialShown(true);
                LogToConsole("----> Ad mob opened");
            }

            public void onAdClosed() {
                // Code to be executed when the ad is closed.
                Handler handler = new Handler();
                // The 500 ms delay keeps interstitialShown true briefly after close, so a
                // CallInterstitial arriving in that window is refused. The delayed false also
                // stamps the last-ad time.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInterstitialShown (false);
                    }
                }, 500);

                LogToConsole("----> Ad mob closed");


                //Neki vid da verovatno učitava reklame u pozadini da bil spremno odmah kad zatrebaju
                ad_mob_interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            // A failed load is requested again at once; the error code p1 is only logged.
            @Override
            public void onAdFailedToLoad(int p1) {
                // Code to be executed when an ad request fails.
                LogToConsole("----> Ad mob failed to load : " + p1);
                //Neki vid da verovatno učitava reklame u pozadini da bil spremno odmah kad zatrebaju
                ad_mob_interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogToConsole("----> Ad mob onAdLeftApplication");
            }
        });

    }

    /**
     * Shows the interstitial only when none is on screen, both activities are non-null and at
     * least MIN_TIME_BETWEEN_ADS has passed. Every refusing branch sends "nije" to
     * PovratakIzReklama on LevelClearedEkran, while the showing branch sends nothing from here.
     * _noviActivity is only checked for null, because the ad is bound to activityInstance.
     */
    public void CallInterstitial(Activity _noviActivity, String lokacijaRekame){

        LogToConsole("----> Interstitial helper CallInterstitial called for location "+lokacijaRekame);

        if (interstitialShown == false && activityInstance != null && _noviActivity != null)
        {
            long currentTime = System.currentTimeMillis();
            // The default matches the constructor's seed, so a missing key counts as an ad long
            // past and does not block showing.
            long lastShown = sp.getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTime-MIN_TIME_BETWEEN_ADS-100);

            long differnce = currentTime-lastShown;

            LogToConsole("----> Difference is ---> between time last shown ad was shown and current time is: "+differnce);

            lokacijaReklameZaLog = lokacijaRekame;



            //Don't show if less than needed ms passed after last shown ad
            if (differnce<MIN_TIME_BETWEEN_ADS)
            {
                // For example, an ad that closed at 100000 ms and a call at 120000 ms give a
                // difference of 20000. That is below 30000, so Unity gets "nije" and nothing is
                // shown.
                LogToConsole("ako je manje od 30 sec ne prikazuj reklame");
                UnityPlayer.UnitySendMessage("LevelClearedEkran", "PovratakIzReklama", "nije");
                return;
            }
            // The ad must already be loaded. Showing triggers onAdOpened, which sets
            // interstitialShown and blocks further calls until the close handler clears it.
            if (ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded() == true && !skipAdMob)
            {
                Log.i("Reklame", "Prikazuje admob reklame "+"Kraj Mini igrice");
                ad_mob_interstitialAd.show();
            }
            else
            {
                // A missing ad both notifies Unity and recreates the interstitial through
                // loadGoogleAdmobInterstitial, which abandons any load still pending on the old
                // object.
                Log.i("Reklame", "nema admob reklame "+"Kraj Mini igrice");
                UnityPlayer.UnitySendMessage("LevelClearedEkran", "PovratakIzReklama", "nije");
                //ako je istekla reklama ponovo je potrazi da bi sledeci put bila spremna
                loadGoogleAdmobInterstitial ();
            }
        }
        else
        {
            // The reasons are checked in the same order as the guard, so only the first failing
            // condition is logged.
            LogToConsole("----> Interstitial helper can't show interstitial");
            if (interstitialShown == true) LogToConsole("----> Interstitial is allready shown");

            else if (activityInstance == null) LogToConsole( "----> Activity instance for interstitial helper is null");

            else if (_noviActivity == null) LogToConsole("----> Activity for presenting interstitial helper is null");

            UnityPlayer.UnitySendMessage("LevelClearedEkran", "PovratakIzReklama", "nije");
        }
    }


    //Admob video reklame
    void InicijalizujVideoReklame(){

        // mAd is assigned only here, so CheckVideoAds, PustiVideoReklame and the poller need this
        // method to have run first.
        mAd = MobileAds.getRewardedVideoAdInstance(activityInstance);//ovaj activityInstance ckeckirati
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Per-show flag: it is cleared on open, set by onRewarded and read on close to choose
            // which message Unity receives.
            boolean odgledaoVideoReklame = false;

            @Override
            public void onRewardedVideoAdLoaded() {
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                odgledaoVideoReklame = false;
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                LogToConsole("AdmobRewaredVideo onRewardedVideoStarted");

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // If onRewarded did not fire between open and close, the Reklame object gets
                // ReklamePrekinute1 instead of ReklameOdgledane1.
                if (odgledaoVideoReklame == true){
                    LogToConsole("AdmobRewaredVideo odgledaoVideoReklame");
                    UnityPlayer.UnitySendMessage("Reklame", "ReklameOdgledane1", "");
                } else {
                    LogToConsole("AdmobRewaredVideo NIJE odgledaoVideoReklame");
                    UnityPlayer.UnitySendMessage("Reklame", "ReklamePrekinute1", "");
                }
                //ako je istekla reklama ponovo je potrazi da bi sledeci put bila spremna
                loadRewardedAdMObVideoAd ();
                // This only logs the current state; hasVideo is updated by the poller, not here.
                ProveraVideoReklama("");
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded (RewardItem rewardItem) {
                odgledaoVideoReklame = true;
                Log.i ("Unity", "Salje poruku odgledan AdMobVideo");
                LogToConsole("AdmobRewaredVideo onRewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int p1) {
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {}
        });

        loadRewardedAdMObVideoAd ();

        // Starts the three-second polling that keeps hasVideo current.
        ScheduleRunnable();
    }

    //Unschedule runnable
    void UnScheduleRunnable ()
    {
        LogToConsole("AdmobRewaredVideo UnScheduleRunnable called");
        try{
            //trying to stop handler runnable with unschedule handler
            videoAdsHandler.removeCallbacks(videoAdsRunnable);
        }
        catch(Exception e){

        }

    }

    //schedule runnable checks for hasvideo ad from admob manually and updates variable hasVideo
    void ScheduleRunnable ()
    {
        LogToConsole("AdmobRewaredVideo ScheduleRunnable called");
        // Removing first keeps at most one pending post of videoAdsRunnable, so repeated calls
        // restart the 3000 ms delay instead of stacking polls.
        UnScheduleRunnable();
        videoAdsHandler.postDelayed(videoAdsRunnable, 3000);
    }


    private void loadRewardedAdMObVideoAd ()
    {
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);


        //Ucitavanje videa za proveru da ce postojati spremno, radiće uvek kada ovo pozoves
        mAd.loadAd(AdMobRewardedVideoID, new AdRequest.Builder().build());
        // Called at setup and after each close. The failure callback only logs, so a failed video
        // load is retried only through those two paths.
        LogToConsole("AdmobRewaredVideo loadRewardedAdMObVideoAd called");

    }



    /**
     * Performs the same check as ProveraVideoReklama but returns the result; the argument is
     * passed through and never read.
     */
    public boolean ProveriVideoReklame(String _kladjenje)
    {
        if (CheckVideoAds (_kladjenje) == true)
        {
            Log.i("VideoReklame","ProverioVideoReklame22222 - IMA ");
            return true;
        }
        else
        {
            Log.i("VideoReklame","ProverioVideoReklame22222 - NEMA ");
            return false;
        }
    }


    //Provera da li ima video reklama
    public void ProveraVideoReklama(String kladjenje){
        if (CheckVideoAds (kladjenje) == true)
        {
            Log.i("VideoReklame","ProverioVideoReklame - IMA ");
        }
        else
        {
            Log.i("VideoReklame","ProverioVideoReklame - NEMA ");
        }
    }


    /**
     * Returns true only when the rewarded video is loaded and skipAdMobVideo is false; the string
     * argument is not read.
     */
    public boolean CheckVideoAds (String kladjenje)
    {
        if (mAd.isLoaded()&&!skipAdMobVideo)
        {
            Log.d("VideoReklame", "admobvideo is loaded");
            return true;
        }

        Log.d("VideoReklame", "NEMA VIDEO REKLAME");
        return false;
    }

    /**
     * When no video can play, Unity immediately gets ReklamePrekinute1, the same message as a
     * video closed before its reward, so the caller sees one outcome for both cases.
     */
    public void PustiVideoReklame(final String kladjenje)
    {
        if (mAd.isLoaded()&&!skipAdMobVideo)
        {
            Log.i("VideoReklame", " Pusta video Reklame AD MOB");
            mAd.show();
        }
        else
        {
            UnityPlayer.UnitySendMessage("Reklame", "ReklamePrekinute1", "");
        }
    }

    public void onStart()
    {

    }

    public void onResume()
    {

    }

    public void onStop()
    {

    }

    public void onPause()
    {

    }

    /**
     * Stops polling and drops the activity, so later CallInterstitial calls fail the null check
     * and send "nije". The ad objects themselves are left as they are.
     */
    public void onDestroy()
    {
        LogToConsole( "----> Interstitial helper onDestroy called");
        UnScheduleRunnable();
        activityInstance = null;
    }

    /**
     * Writes at warning level under LOG_TAG, and only when the constructor received true for
     * logging.
     */
    private void LogToConsole (String _log)
    {
        if (logEnabled)
            Log.w (LOG_TAG, _log);
    }

}
