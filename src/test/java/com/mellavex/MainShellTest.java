package com.mellavex;

import static org.junit.Assert.assertEquals;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;

import org.junit.Test;

public class MainShellTest extends AppTestBase {

    @Test
    public void paidProjectOpensTheMainMenu() throws Exception {
        Seed seed = seed("09120000001", 30);
        ActivityMain main = openMain();
        assertEquals("FragMenuMain", main.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
    }
}
