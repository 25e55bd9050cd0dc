/*
 * Checks that the very first launch opens AboutScreen for consent and stores a launch count of one
 * in the control preferences.
 */
package com.oblazo.freepicsearch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.oblazo.freepicsearch.view.AboutScreen;

import org.junit.Test;

public class AppTest extends AppRun {
    @Test
    public void firstLaunchOpensConsentAndStoresTheLaunchCount() {
        opened(launch(new Intent()), AboutScreen.class);
        assertEquals(1, control().getInt("launch_count", 0));
    }
}
