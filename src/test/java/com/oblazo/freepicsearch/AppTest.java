package com.oblazo.freepicsearch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.oblazo.freepicsearch.view.AboutScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppTest extends AppRun {
    @Test
    public void firstLaunchOpensConsentAndStoresTheLaunchCount() {
        opened(launch(new Intent()), AboutScreen.class);
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("control", Context.MODE_PRIVATE).getInt("launch_count", 0));
    }
}
