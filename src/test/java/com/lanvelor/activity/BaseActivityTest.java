package com.lanvelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.jni.ErrorMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StartApp;

/** What every screen does: voice search on the SEARCH key and the session state check. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final StartApp app = new StartApp();

    @After
    public void tearDown() {
        app.stop();
    }

    private ShadowSpeechRecognizer pressSearch() throws Exception {
        app.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        app.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        // The screen builds a recognizer for the press; the latest one is the one just started.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(recognizer.getLastRecognizerIntent().getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Lets the screen post the listening text before the caller reads the dialog.
        app.run(100);
        return recognizer;
    }

    private static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        // Recognition results arrive as a string list under RESULTS_RECOGNITION; one entry is
        // enough here.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    @Test
    public void theSearchKeyListensAndWhatWasSaidOpensTheVodSearch() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        ShadowSpeechRecognizer recognizer = pressSearch();
        // Once ready for speech, the LoadingDialog shows the listening prompt under its progress
        // image.
        assertTrue(app.texts().contains("[dialog LoadingDialog]\n[image progress]\n" + app.screen().getString(R.string.speech_listening)));
        recognizer.triggerOnRmsChanged(6.5f);
        recognizer.triggerOnPartialResults(heard("world news"));
        app.run(100);
        assertTrue(app.texts().contains("[dialog LoadingDialog]\n[image progress]\nworld news"));
        // An RMS of 6.5 is shown as level 6000 of the progress drawable.
        assertEquals(6000, ((ImageView) ShadowDialog.getLatestDialog().findViewById(android.R.id.progress)).getDrawable().getLevel());
        assertTrue(app.runUntil(() -> app.screen() instanceof NewSearchActivity, 10));
        // The search screen opens with what was heard as its first text.
        assertTrue(app.texts().startsWith("world news\n"));
    }

    @Test
    public void aPartialResultWithNothingInItEndsInNoResult() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        // A partial-results bundle with no result list counts as nothing heard.
        pressSearch().triggerOnPartialResults(new Bundle());
        assertTrue(app.runUntil(() -> app.texts().contains(app.screen().getString(R.string.no_result)), 10));
    }

    @Test
    public void aClosedScreenReleasesItsRecognizer() {
        // setup creates the screen, which builds its recognizer; destroying the screen must
        // release it.
        ActivityController<ContactUsActivity> screen = Robolectric.buildActivity(ContactUsActivity.class).setup();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void onThePlayerNothingHeardSaysSoAndWhatWasSaidGoesToTheLiveSearch() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity && app.texts().contains("City News"), 60));
        StartApp.click(app.screen().getWindow().getDecorView(), "City News");
        assertTrue(app.runUntil(() -> app.screen() instanceof FullScreenPlayerActivity, 20));
        // Lets the player start and its channel menu open before BACK is sent to that menu.
        app.run(4000);
        // BACK closes the channel menu that opens with the player
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.run(300);
        ShadowSpeechRecognizer recognizer = pressSearch();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        app.run(100);
        // A speech timeout shows no_result in the dialog, which is hidden again within 1.5 s.
        assertTrue(app.texts().contains("[dialog LoadingDialog]\n[image progress]\n" + app.screen().getString(R.string.no_result)));
        app.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        recognizer = pressSearch();
        recognizer.triggerOnResults(heard("World"));
        // On the player the heard text searches the live channels: one match, and the screen stays
        // the player.
        assertTrue(app.runUntil(() -> app.texts().contains("Results found:1"), 10));
        assertTrue(app.screen() instanceof FullScreenPlayerActivity);
    }


    @Test
    public void whenTheSessionEndsAtTheServerTheScreenSaysWhyAndCloses() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        app.server.endSessions();
        // Five minutes of main looper time let the screen's session check run and meet the ended
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Activity home = app.screen();
        String message = ErrorMessages.getMessage(home, 1010);
        assertTrue(app.runUntil(() -> app.texts().contains("[dialog StatusDialog]") && app.texts().contains(message), 20));
        ShadowDialog.getLatestDialog().findViewById(com.actiontv.tv.R.id.close_button).performClick();
        app.run(100);
        // Closing the StatusDialog finishes the screen that showed it.
        assertTrue(home.isFinishing());
    }
}
