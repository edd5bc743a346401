/*
 * Tests for push handling. A CustomNotificationExtender service receives pushes whose additional
 * data is a JSON string. A complete push posts one custom-layout notification, and one without
 * "message" posts nothing. The service's work finishes off the main thread, so the tests poll with
 * idleAWhile. On the first welcome screen, RegistrationIntentService stores the push device id
 * under "isToken", and a later welcome screen starts no registration.
 */
package editor.space.official.skydrivingphotoeditor;

import static editor.space.official.skydrivingphotoeditor.StartApp.idleAWhile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;
import editor.space.official.skydrivingphotoeditor.onesignal.CustomNotificationExtender;
import editor.space.official.skydrivingphotoeditor.onesignal.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.AppUtils;
import unnamed.NotificationExtender;
import unnamed.PushSdk;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private Intent push(String additionalData) {
        return new Intent(context, CustomNotificationExtender.class).putExtra(NotificationExtender.EXTRA_ADDITIONAL_DATA, additionalData);
    }

    @Test
    public void aCompletePushPostsItsNotificationAndAnIncompleteOneNone() throws Exception {
        // Seeds the static id: the notification is posted under 20 and the counter reads 1
        // afterwards.
        CustomNotificationExtender.notificationId = 20;
        String link = "https://play.google.com/store/apps/details?id=com.example.skystickers";
        // The incomplete push lacks "message"; the service handles pushes in order.
        Robolectric.buildService(CustomNotificationExtender.class, push("{\"play_link\": \"" + link + "\", \"app_name\": \"Half\", \"icon_title\": \"t\", \"icon\": \"\"}"))
                .create().startCommand(0, 1)
                .withIntent(push("{\"play_link\": \"" + link + "\", \"app_name\": \"Sky Stickers\", \"icon_title\": \"t\", \"icon\": \"\", \"message\": \"New stickers\"}"))
                .startCommand(0, 2);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 50 times until the first notification appears.
        for (int i = 0; i < 50 && notifications.size() == 0; i++) {
            idleAWhile();
        }
        // Only the complete push produced a notification.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(20);
        assertEquals(1, CustomNotificationExtender.notificationId);
        // The remote views are inflated into a FrameLayout parent so their texts and image can be
        // read.
        View content = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Sky Stickers", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("New stickers", ((TextView) content.findViewById(R.id.text)).getText().toString());
        // An empty icon URL shows the launcher icon.
        assertNotNull(((ImageView) content.findViewById(R.id.imagenotileft)).getDrawable());
        // Tapping the notification opens the push's play_link.
        assertEquals(link, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theFirstWelcomeStoresThePushIdAndLaterOnesDoNotRegisterAgain() throws Exception {
        Robolectric.buildActivity(WelComeActivity.class).setup();
        Intent registration = shadowOf(context).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric only records the started service, so the test runs it by hand with start id
        // 1.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Waits up to 50 idle rounds for the token preference to be written.
        for (int i = 0; i < 50 && !AppUtils.hasPreference(context, "isToken"); i++) {
            idleAWhile();
        }
        assertNotNull(PushSdk.getDeviceId(context));
        assertEquals(PushSdk.getDeviceId(context), AppUtils.getPreference(context, "isToken"));

        Robolectric.buildActivity(WelComeActivity.class).setup();
        // With "isToken" already stored, a second welcome screen starts no service.
        assertNull(shadowOf(context).getNextStartedService());
    }
}
