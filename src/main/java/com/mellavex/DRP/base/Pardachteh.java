/*
 * Hosts the purchase screen: it sets a layout holding a container view and adds a new
 * FragmentPurchase to it in one committed fragment transaction.
 */
package com.mellavex.DRP.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mellavex.DRP.R;
import com.mellavex.DRP.purchase.FragmentPurchase;

public class Pardachteh extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pardachteh);
        getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentPurchase()).commit();

    }
}
