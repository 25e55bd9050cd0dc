package com.oblazo.freepicsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.view.AboutScreen;
import com.oblazo.freepicsearch.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void freshState() {
        AppState.setAppContext(null);
        AppState.launchCount = 0;
    }

    @Test
    public void firstLaunchOpensConsentAndCountsTheLaunch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("control", Context.MODE_PRIVATE).getInt("launch_count", 0));
    }
}
