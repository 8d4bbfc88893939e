/*
 * Checks two ways the app starts and stops BTStreamingService outside the main screen: tapping the
 * home-screen widget, and Bluetooth SCO audio state broadcasts. Both depend on MainApplication's
 * static service-running flag, which is reset before each test; a SCO link that drops from
 * connected while the flag is set leads to a stop followed by a start, and any other transition
 * does nothing.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import idu.com.mmsf.mmimusicstreamingfree.services.BTStreamingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetAndScoTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void resetProcessState() {
        MainApplication.setIsServiceRunning(false);
    }

    /**
     * Sends the new and previous SCO states as an ordinary broadcast and drains the main looper so
     * receivers have run before the caller checks.
     */
    private void sendScoState(int state, int previousState) {
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, previousState));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetTapTogglesTheService() {
        int widgetId = WidgetHost.addWidget();
        assertEquals(R.mipmap.widget_off, WidgetHost.imageOf(WidgetHost.widgetImage(widgetId)));

        // The widget image's click fires its pending intent; draining the looper lets the start
        // and the redraw happen before asserting.
        WidgetHost.widgetImage(widgetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BTStreamingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.widget_on, WidgetHost.imageOf(WidgetHost.widgetImage(widgetId)));

        WidgetHost.widgetImage(widgetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BTStreamingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.mipmap.widget_off, WidgetHost.imageOf(WidgetHost.widgetImage(widgetId)));
    }

    @Test
    public void scoDropWhileStreamingRestartsTheService() {
        // The flag alone marks streaming as running; no service is created.
        MainApplication.setIsServiceRunning(true);
        sendScoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED, AudioManager.SCO_AUDIO_STATE_CONNECTED);

        assertEquals(BTStreamingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BTStreamingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noRestartUnlessAConnectedLinkDropsWhileStreaming() {
        MainApplication.setIsServiceRunning(true);
        // A drop from connecting, a reconnect, and a drop from connected while not streaming: none
        // of them may stop or start the service.
        sendScoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED, AudioManager.SCO_AUDIO_STATE_CONNECTING);
        sendScoState(AudioManager.SCO_AUDIO_STATE_CONNECTED, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        MainApplication.setIsServiceRunning(false);
        sendScoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED, AudioManager.SCO_AUDIO_STATE_CONNECTED);

        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
