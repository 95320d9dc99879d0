/*
 * Shows a five-band equalizer screen that plays a looping sound and applies slider positions to an
 * Android Equalizer attached to that sound's audio session. onCreate starts playback first,
 * because load_ecualiza reads the player's session id, then reads the device's band range and maps
 * each band between that range and a 0–100 slider scale. Three buttons apply preset slider
 * positions. onPause stops the player and frees the equalizer, and onResume rebuilds both in the
 * same order. onResume also schedules a delayed interstitial ad, and onPause cancels it.
 */
package ralrovex.volumebooster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ralrovex.volumebooster.apptools.VerticalSeekBar;

public class Ecualizador_Activity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * True while a player has been created and not yet stopped; onResume checks it to decide
     * whether playback must be restarted.
     */
    boolean reproduciendo;
    MediaPlayer player;

    TextView bt1, bt2, bt3;
    int widthpantalla, heightpantalla;
    Bitmap manejador_freqs;

    // controlador de publicidad facebook
    private InterstitialAd interstitialAdFB;


    /**
     * Set by onPause after freeing the equalizer, so onResume knows it must build a new one on the
     * new player's session.
     */
    private boolean ecualizador_liberado = false;


    /*************** ECUVOLUMEN ***************/

    Equalizer eq = null;

    /**
     * Replaced by the device's band range in millibels once load_ecualiza runs; the defaults apply
     * only before that.
     */
    int max_level = 100;
    int min_level = 0;
    int num_sliders = 0;


    /**
     * Only this many sliders exist in the layout, so every band loop also stops at this bound even
     * if the device reports more bands.
     */
    int MAX_SLIDERS = 5;
    VerticalSeekBar sliders[] = new VerticalSeekBar[MAX_SLIDERS];


    /*************** FIN ECUVOLUMEN ***************/


    protected void onCreate(@Nullable Bundle savedInstanceState) { //implementa onCreate()
        super.onCreate(savedInstanceState); //llama onCreate();

        setContentView(R.layout.ecualizador_activity); //carga el xml a la clase


        // Must run before load_ecualiza, which attaches the equalizer to this player's audio
        // session.
        reproduce_sonido();		//reproduce un sonido en loop siempre q se ejecuta este act.

        sliders[0] = findViewById(R.id.sb_120);
        sliders[1] = findViewById(R.id.sb_460);
        sliders[2] = findViewById(R.id.sb_1);
        sliders[3] = findViewById(R.id.sb_7);
        sliders[4] = findViewById(R.id.sb_14);

        bt1 = findViewById(R.id.bt1);
        bt2 = findViewById(R.id.bt2);
        bt3 = findViewById(R.id.bt3);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);

        Display display = getWindowManager().getDefaultDisplay(); //accede a la pantalla del dispositivo
        widthpantalla = display.getWidth(); //ancho pantalla
        heightpantalla = display.getHeight(); //alto pantalla


        // The thumb is scaled from the screen size; on a 1080x1920 screen it becomes 80 pixels
        // wide (1920/24) and 83 tall (1080/13).
        manejador_freqs = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.manejador_ecualizadores), (int) (heightpantalla / 24.0f), (int) (widthpantalla / 13.0f), false);


        sliders[0].setThumb(new BitmapDrawable(getResources(), manejador_freqs));
        sliders[0].setThumbOffset(0);

        sliders[1].setThumb(new BitmapDrawable(getResources(), manejador_freqs));
        sliders[1].setThumbOffset(0);

        sliders[2].setThumb(new BitmapDrawable(getResources(), manejador_freqs));
        sliders[2].setThumbOffset(0);

        sliders[3].setThumb(new BitmapDrawable(getResources(), manejador_freqs));
        sliders[3].setThumbOffset(0);

        sliders[4].setThumb(new BitmapDrawable(getResources(), manejador_freqs));
        sliders[4].setThumbOffset(0);


        load_ecualiza(); //carga el ecualizador del sistema android

        updateSliders();

        // Centres every slider (50 on the 0–100 scale) and marks the neutral preset button as
        // active.
        establece_ecualizador_predef(50, 50, 50, 50, 50);
        desactiva_botones();
        bt2.setBackgroundResource(R.drawable.btn_background_act);

    } //fin onCreate

    private void load_ecualiza() {
        // Priority 0 on the current player's session; player must already exist here.
        eq = new Equalizer(0, player.getAudioSessionId());

        if (eq != null) {
            eq.setEnabled(true);
            //set the number of voices/ of sliders
            num_sliders = eq.getNumberOfBands(); //devuelve el numero de bandas q tiene el ecualizador
            //obtain max and min sound level
            short array[] = eq.getBandLevelRange();  //devuelve el nivel de decibelios mas alto y mas bajo q el altavoz soporta
            min_level = array[0];
            max_level = array[1];
            //registra este listener en cada slider disponible
            for (int i = 0; i < num_sliders; i++) {
                // Bands beyond the five sliders get no listener and so cannot be changed from this
                // screen.
                if (i < MAX_SLIDERS) {
                    sliders[i].setOnSeekBarChangeListener(this);
                }

            }
        }
    }

    private void desactiva_botones() {
        bt1.setBackgroundResource(R.drawable.btn_background);
        bt2.setBackgroundResource(R.drawable.btn_background);
        bt3.setBackgroundResource(R.drawable.btn_background);
    }


    /**
     * Releases the finished player and builds a fresh one through reproduce_sonido.
     */
    class CompletionReplayListener implements MediaPlayer.OnCompletionListener {

        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
            reproduce_sonido();
        }

    }


    /**
     * Creates a new player from the raw loop resource, starts it with looping on, and replaces the
     * player field, so callers must stop the old one first.
     */
    private void reproduce_sonido() {
        reproduciendo = true;

        try {
            player = MediaPlayer.create(this, R.raw.audio_loop);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
        player.setLooping(true);

        player.setOnCompletionListener(new CompletionReplayListener());


    }


    /**
     * Nulling the field after release makes later calls harmless, and clearing the flag lets
     * onResume restart playback.
     */
    public void DetenerReproduccion() {

        if (player != null) {
            player.release();
            player = null;
        }
        reproduciendo = false;
    }


    protected void onPause() { //implementa onPause
        super.onPause(); //llama super

        DetenerReproduccion();
        // The equalizer is tied to the released player's session, so it is freed here and rebuilt
        // in onResume.
        eq.release();
        ecualizador_liberado = true;

        // Cancels a pending delayed ad so it cannot show while the screen is paused.
        if (adsHandler != null)
            adsHandler.removeCallbacks(adsRunnable);

    }



    /**
     * Each call builds a new interstitial. After a dismissal it loads another ad and sets
     * blnIsAdShow, which stops later resumes from scheduling it.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {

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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                interstitialAdFB.loadAd();
                blnIsAdShow = true;

                if (adsHandler != null)
                    adsHandler.removeCallbacks(adsRunnable);
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows the ad only if it has finished loading; otherwise nothing happens.
     */
    private void showFBInterstitial() {
        try {
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded())
                interstitialAdFB.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadFBInterstitialAd();
        // The ad is scheduled on every resume until one has been dismissed once.
        if (!blnIsAdShow) //means ad is not shown
        {
            // muestra el anuncio tras 4 segundos
            adsHandler.postDelayed(adsRunnable, 4000);
        } else {
            //means need to remove runnable from handler
            if (adsHandler != null)
                adsHandler.removeCallbacks(adsRunnable);
        }


        // Playback is restored first so a rebuilt equalizer gets the new player's session id.
        if (reproduciendo == false) {
            reproduce_sonido();
        }
        if (ecualizador_liberado) {
            load_ecualiza();
        }

    }

    private Handler adsHandler = new Handler();
    private Runnable adsRunnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
        }
    };
    private boolean blnIsAdShow = false;

    /**
     * Arguments are slider positions on the 0–100 scale, in slider order from the lowest band to
     * the highest.
     */
    public void establece_ecualizador_predef(int banda1, int banda2, int banda3, int banda4, int banda5) {
        sliders[0].setProgressAndThumb(banda1);
        sliders[1].setProgressAndThumb(banda2);
        sliders[2].setProgressAndThumb(banda3);
        sliders[3].setProgressAndThumb(banda4);
        sliders[4].setProgressAndThumb(banda5);
    }


    /**
     * Converts each band level to slider progress. With a range of -1500..1500, level 0 gives
     * 0*100/3000+50 = 50, and level 1500 gives 50+50 = 100.
     */
    public void updateSliders() {
        int level = 0;
        for (int i = 0; i < num_sliders && i < MAX_SLIDERS; i++) {
            //get the level slider
            if (eq != null) {
                level = eq.getBandLevel((short) i);

            }
            //take the min and max level and adapting to seekbar-> min=0, max=100
            sliders[i].setProgress(((level * 100) / (max_level - min_level)) + 50);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt1:

                establece_ecualizador_predef(50, 20, 80, 100, 40);
                desactiva_botones();
                // The chosen button is lit after all three are cleared, and after the sliders are
                // set, because any slider change reported to onProgressChanged clears the buttons
                // again.
                bt1.setBackgroundResource(R.drawable.btn_background_act);

                break;
            case R.id.bt2:
                establece_ecualizador_predef(50, 50, 50, 50, 50);
                desactiva_botones();
                bt2.setBackgroundResource(R.drawable.btn_background_act);

                break;
            case R.id.bt3:
                establece_ecualizador_predef(60, 40, 100, 30, 70);
                desactiva_botones();
                bt3.setBackgroundResource(R.drawable.btn_background_act);

                break;
            default:
                break;
        }
    }


    public void onBackPressed() {

        finish();
    }


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (eq != null) {
            //map the sliders values with the min / max leves
            int level = progress * (max_level - min_level) / 100 + min_level;

            for (int i = 0; i < num_sliders && i < MAX_SLIDERS; i++) {
                if (sliders[i] == seekBar) {
                    //set the equalizer level
                    eq.setBandLevel((short) i, (short) level);
                    // Pushing the index to the limit ends the loop once the matching slider is
                    // found.
                    i = num_sliders;
                }
            }
        }
        // Any slider change clears the preset highlight, since the curve may no longer match a
        // preset.
        desactiva_botones();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
