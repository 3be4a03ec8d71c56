package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.poly.hncatv.app.activities.DemonstrateActivity;
import com.poly.hncatv.app.activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void firstStartShowsTheGuide() {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final Intent[] next = new Intent[1];
        idleUntil("the guide", () -> (next[0] = nextStarted()) != null);
        assertEquals(DemonstrateActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
