/*
 * Controls device volume with a vertical slider whose range is capped at three quarters of the
 * music stream's maximum index, so the top quarter is reached only through a booster toggle saved
 * as "tiene_booster" in default shared preferences. Slider moves, the volume keys and the booster
 * button all update progreso_nivel, write it to the music stream and then call
 * establece_nivel_display. That method picks a looping display animation by level band and turns
 * the booster off once the level falls below the boosted range. Each resume starts a looping
 * background track and schedules a Facebook interstitial after four seconds, and each pause stops
 * both. The back key shows an AdMob interstitial before finishing.
 */
package ralrovex.volumebooster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import ralrovex.volumebooster.apptools.VerticalSeekBar;

public class Volumen_Activity extends AppCompatActivity implements
        View.OnClickListener{
    /**
     * Slider whose maximum is set in onCreate to three quarters of the music stream's maximum
     * index.
     */
    VerticalSeekBar sb_volume;
    ImageView mi_display;
    /**
     * Thumb image, scaled in onCreate to a twelfth of the screen height wide and a sixth of the
     * screen width tall.
     */
    Bitmap manejador_volumen;
    /**
     * Sound ID returned by SoundPool.load for the booster sound, passed to play in pone_booster.
     */
    int incremento;
    /**
     * Current level in music-stream index units, shared by the key handlers, booster toggles and
     * establece_nivel_display. It can rise above the slider maximum, up to the stream maximum,
     * when the booster is on or the volume-up key raises it.
     */
    int progreso_nivel;
    /**
     * esta_animando_booster stops onProgressChanged from writing stream volumes during the 300 ms
     * booster drop animation. The other four record which looping display animation is running.
     */
    boolean esta_animando_booster,esta_animando_20,esta_animando_50,
            esta_animando_90,esta_animando_extra_mov;
    ImageView bt_extra;
    int widthpantalla,heightpantalla;
    MediaPlayer player;
    SoundPool spool;
    /**
     * Stream ID from the last SoundPool.play, kept so DetenerReproduccion can stop the booster
     * sound.
     */
    int flujo_incremento;
    AnimationDrawable animBarra;
    boolean reproduciendo;


    /**
     * One audio service handle per stream type written in onProgressChanged; am_multimedia also
     * serves every read of the music stream range.
     */
    AudioManager am_alarma,am_multimedia,am_notificacion,am_timbre,am_sistema,am_teclas;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;




    // Facebook Ad Initialization
    private InterstitialAd interstitialAdFB;
    private Handler adsHandler = new Handler();
    /**
     * Posted from onResume with a 4 second delay and removed in onPause or on dismissal, so the
     * Facebook interstitial appears only if the user stays that long.
     */
    private Runnable adsRunnable=new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
        }
    };
    /**
     * Set once a Facebook interstitial has been dismissed; after that, onResume stops scheduling
     * new shows for this activity instance.
     */
    private boolean blnIsAdShow = false;
    /**
     * Builds a new Facebook interstitial on each call, and onResume calls it every time. It starts
     * loading at once, and showFBInterstitial shows it only when loading has finished.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads the next ad, marks that one was shown and cancels any pending show, so a
                // runnable still in the queue does not show an ad again.
                interstitialAdFB.loadAd();
                blnIsAdShow = true;
                adsHandler.removeCallbacks(adsRunnable);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }
    /**
     * Shows nothing when the ad is missing or still loading, and drops any exception from show.
     */
    private void showFBInterstitial(){
        try {
            if ( (interstitialAdFB != null) && (interstitialAdFB.isAdLoaded()) ) {
                interstitialAdFB.show();
            }
        }
        catch(Exception e){}
    }




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volumen_activity);
        sb_volume = findViewById(R.id.sb_volume);
        bt_extra = findViewById(R.id.bt_booster);
        mi_display = findViewById(R.id.display);
        // Screen size in pixels, used to scale the thumb image and its offset.
        Display display = getWindowManager().getDefaultDisplay();
        widthpantalla = display.getWidth();
        heightpantalla = display.getHeight();
        manejador_volumen = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.manejador_volumen), (int)(heightpantalla/12f), (int)(widthpantalla/6f), false);
        esta_animando_booster = false;
        esta_animando_20 = false;
        esta_animando_50 = false;
        esta_animando_90 = false;
        esta_animando_extra_mov = false;
        am_alarma = (AudioManager) getSystemService(AUDIO_SERVICE);
        am_multimedia = (AudioManager) getSystemService(AUDIO_SERVICE);
        am_notificacion = (AudioManager) getSystemService(AUDIO_SERVICE);
        am_timbre = (AudioManager) getSystemService(AUDIO_SERVICE);
        am_sistema = (AudioManager) getSystemService(AUDIO_SERVICE);
        am_teclas = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Example: with a stream maximum of 15, the slider max is (int)(15 × 0.75) = 11, leaving
        // indexes 12 to 15 for the booster.
        sb_volume.setMax((int) (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) *0.75));
        sb_volume.setProgress(am_multimedia.getStreamVolume(AudioManager.STREAM_MUSIC));
        sb_volume.setThumb(new BitmapDrawable(getResources(), manejador_volumen));
        // Integer division: a 1920-pixel-tall screen gives 1, and screens under 1500 pixels give
        // 0.
        sb_volume.setThumbOffset(heightpantalla / 1500);
        // Plays one stream at a time on the music stream. load returns a sound ID at once while
        // decoding continues in the background.
        spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        incremento = spool.load(this, R.raw.incremento2c, 1);
        // Restores the level 200 ms after creation. A saved booster state goes straight to the
        // stream maximum. Otherwise the first launch starts at 60% of the slider range and later
        // launches keep the current music volume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("tiene_booster", false)){
                    bt_extra.setImageResource(R.drawable.bt_booster_activado);
                    progreso_nivel = am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0);
                    sb_volume.setProgressAndThumb(progreso_nivel);
                    esta_animando_20 = false;
                    esta_animando_50 = false;
                    esta_animando_90 = false;
                    esta_animando_extra_mov = false;
                    establece_nivel_display();
                }else {
                    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("primera_vez", true)) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("primera_vez", false).apply();
                        // Example: a maximum of 15 gives (int)(15 × 0.75 × 0.6) = (int)6.75 = 6.
                        // primera_vez is cleared first, so this runs only while that preference is
                        // unset.
                        progreso_nivel = (int) (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75 * 0.6);
                    }else{
                        progreso_nivel = am_multimedia.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0);
                    sb_volume.setProgressAndThumb(progreso_nivel);
                    establece_nivel_display();
                }
            }
        }, 200);
        sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignored while the booster drop animation runs, so moves made in those 300 ms
                // change no stream.
                if(!esta_animando_booster){
                    // The same index is written to all six stream types, whatever each stream's
                    // own index range is.
                    am_alarma.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                    am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    am_notificacion.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress,0);
                    am_timbre.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                    am_sistema.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                    am_teclas.setStreamVolume(AudioManager.STREAM_DTMF, progress, 0);
                    progreso_nivel = progress;
                    // With the booster on, any slider move plays the drop animation first. After
                    // 300 ms, establece_nivel_display redraws the band and calls quita_booster if
                    // the level is below three quarters of the maximum.
                    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("tiene_booster", false)){
                        esta_animando_booster = true;
                        mi_display.setImageResource(R.drawable.anim_barra_baja_extra);
                        animBarra = (AnimationDrawable) mi_display.getDrawable();
                        animBarra.start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                establece_nivel_display();
                                esta_animando_booster = false;
                            }
                        }, 300);
                    }else{
                        establece_nivel_display();
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The AdMob interstitial is created once and loaded here so it can be ready when the back
        // key is pressed.
        bt_extra.setOnClickListener(this);
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
    }




    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd(){
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
                // Loads the next ad after each close so a later show finds one ready.
                loadAdmobAd();
            }
        });
        return interstitial;
    }

    private void loadAdmobAd(){
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        try {
            // Does nothing if no ad has loaded yet; any exception from show is dropped.
            if ( (mInterstitialAdMob != null) && (mInterstitialAdMob.isLoaded()) ) {
                mInterstitialAdMob.show();
            }
        }
        catch(Exception e){}
    }


    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
            switch (keyCode) {
                // Stops the looping audio and the booster sound, shows the AdMob ad if one is
                // loaded, then finishes the activity.
                case KeyEvent.KEYCODE_BACK:
                    DetenerReproduccion();
                    showAdmobInterstitial();
                    finish();
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Lowers the level by one while it is within the slider range. A boosted level
                    // above that range, such as 15 with a slider max of 11, is clamped to 11 by
                    // the next check instead, and establece_nivel_display then turns the booster
                    // off.
                    if (progreso_nivel > 0 && progreso_nivel <= (int) (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75)) {
                        progreso_nivel--;
                    }
                    if (progreso_nivel > (int) (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75)) {
                        progreso_nivel = (int) (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75);
                    }
                    // The stream is set to progreso_nivel right after this adjustment, so its
                    // final index follows this activity's count rather than the adjust step.
                    am_multimedia.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);
                    am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0);
                    sb_volume.setProgressAndThumb(progreso_nivel);
                    establece_nivel_display();
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Raises the level by one up to the full stream maximum rather than the slider
                    // maximum, so the key alone can go above the slider range without the booster
                    // flag being set.
                    if (progreso_nivel < am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        progreso_nivel++;
                    }
                    am_multimedia.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
                    am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0);
                    sb_volume.setProgressAndThumb(progreso_nivel);
                    establece_nivel_display();
                    break;
                // All other keys return true, marking them consumed; the handled keys above fall
                // through to return false.
                default:
                    return true;
            }
        return false;
    }

    /**
     * Clears the saved booster flag, drops to the top of the slider range (for example (int)(15 ×
     * 0.75) = 11) and plays the drop animation. After 300 ms it clears the band flags so
     * establece_nivel_display starts the matching band animation anew.
     */
    private void quita_booster(){
        PreferenceManager.getDefaultSharedPreferences(Volumen_Activity.this).edit().putBoolean("tiene_booster", false).apply();
        bt_extra.setImageResource(R.drawable.bt_booster_desactivado);
        progreso_nivel = (int)(am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.75);
        am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0);
        sb_volume.setProgressAndThumb(progreso_nivel);
        mi_display.setImageResource(R.drawable.anim_barra_baja_extra);
        animBarra = (AnimationDrawable) mi_display.getDrawable();
        animBarra.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                esta_animando_20 = false;
                esta_animando_50 = false;
                esta_animando_90 = false;
                esta_animando_extra_mov = false;
                establece_nivel_display();
            }
        }, 300);
    }
    /**
     * Saves the booster flag, plays the booster sound and sets the music stream to its full
     * maximum, for example 15. After the 300 ms rise animation, establece_nivel_display switches
     * to the looping booster animation because the flag is now set.
     */
    private void pone_booster(){
        PreferenceManager.getDefaultSharedPreferences(Volumen_Activity.this).edit().putBoolean("tiene_booster", true).apply();
        bt_extra.setImageResource(R.drawable.bt_booster_activado);
        flujo_incremento = spool.play(incremento, 1f, 1f, 1, 0, 1f);
        progreso_nivel = am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0);
        sb_volume.setProgressAndThumb(progreso_nivel);
        mi_display.setImageResource(R.drawable.anim_barra_sube_extra);
        animBarra = (AnimationDrawable) mi_display.getDrawable();
        animBarra.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                esta_animando_20 = false;
                esta_animando_50 = false;
                esta_animando_90 = false;
                esta_animando_extra_mov = false;
                establece_nivel_display();
            }
        }, 300);
    }

    /**
     * Toggles the booster according to the flag saved in preferences.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_booster:
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("tiene_booster", false)) {
                    quita_booster();
                } else if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("tiene_booster", false)) {
                    pone_booster();
                }

                break;
        }
    }

    /**
     * With the booster on, it shows one looping animation whatever the level. Otherwise it picks a
     * band from fractions of the music stream maximum.
     */
    private void establece_nivel_display(){
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("tiene_booster", false)){
            // Each esta_animando_* flag marks which looping animation is on screen, so repeated
            // calls at the same band do not restart it. Exactly one is true after any branch
            // except level 0, which clears them all.
            if(!esta_animando_extra_mov){
                esta_animando_20 = false;
                esta_animando_50 = false;
                esta_animando_90 = false;
                esta_animando_extra_mov = true;
                mi_display.setImageResource(R.drawable.anim_barra_extra_mov);
                animBarra = (AnimationDrawable) mi_display.getDrawable();
                animBarra.start();
            }
        }else {
            if (progreso_nivel == 0) {
                mi_display.setImageResource(R.drawable.display_off);
                esta_animando_20 = false;
                esta_animando_50 = false;
                esta_animando_90 = false;
                esta_animando_extra_mov = false;
            } else if (progreso_nivel > 0 && !(progreso_nivel > am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2)) {
                if (!esta_animando_20) {
                    esta_animando_20 = true;
                    esta_animando_50 = false;
                    esta_animando_90 = false;
                    esta_animando_extra_mov = false;
                    mi_display.setImageResource(R.drawable.anim_barra_20);
                    animBarra = (AnimationDrawable) mi_display.getDrawable();
                    animBarra.start();
                }
            } else if (!(progreso_nivel <= (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2)) && !(progreso_nivel > am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4)) {
                if (!esta_animando_50) {
                    esta_animando_20 = false;
                    esta_animando_50 = true;
                    esta_animando_90 = false;
                    esta_animando_extra_mov = false;
                    mi_display.setImageResource(R.drawable.anim_barra_50);
                    animBarra = (AnimationDrawable) mi_display.getDrawable();
                    animBarra.start();
                }
            } else {
                if (!esta_animando_90) {
                    esta_animando_20 = false;
                    esta_animando_50 = false;
                    esta_animando_90 = true;
                    esta_animando_extra_mov = false;
                    mi_display.setImageResource(R.drawable.anim_barra_90);
                    animBarra = (AnimationDrawable) mi_display.getDrawable();
                    animBarra.start();
                }
            }
        }
        // Leaving the booster range turns the booster off
        if(progreso_nivel < (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) *0.75)){
            // Compares against the unrounded 0.75 × maximum, for example 11.25 for 15, so the
            // slider top of 11 already counts as below the booster range.
            if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("tiene_booster", false)){
                quita_booster();
            }
        }
    }
    /**
     * Plays the looping background track. Each completion releases the finished player and calls
     * this method again with a fresh one, so playback repeats until DetenerReproduccion releases
     * the current player.
     */
    private void reproduce_sonido(){
        reproduciendo = true;
        try{
            player = MediaPlayer.create(this, R.raw.audio_loop);
            // Any exception from prepare is only printed; start is still called on the created
            // player.
            player.prepare();
        }catch(Exception e){
            e.printStackTrace();
        }
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            public void onCompletion(MediaPlayer mp){
                mp.release();
                reproduce_sonido();
            }
        });
    }
    /**
     * Releases and nulls the current player, ending the loop started by reproduce_sonido, then
     * stops the booster sound by its stream ID.
     */
    public void DetenerReproduccion() {
        if (player != null){
            player.release();
            player = null;
        }
        spool.stop(flujo_incremento);
        reproduciendo = false;
    }

    /**
     * Stops audio and cancels a pending Facebook show, so leaving before the 4 seconds pass shows
     * no ad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DetenerReproduccion();
        adsHandler.removeCallbacks(adsRunnable);
    }
    /**
     * Each resume reloads a Facebook ad, schedules its show after 4 seconds unless one was
     * dismissed earlier, and restarts the looping audio stopped in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        if(!blnIsAdShow){
            adsHandler.postDelayed(adsRunnable,4000);
        }else{
            adsHandler.removeCallbacks(adsRunnable);
        }
        reproduce_sonido();
    }
    @Override
    protected void onDestroy() {
        // Frees the SoundPool created in onCreate; onPause, which uses it, has already run by now.
        super.onDestroy();
        spool.release();
    }


}
