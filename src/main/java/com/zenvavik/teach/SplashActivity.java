/*
 * Launch screen that opens MainActivity only when no instance of it is already in the activity
 * stack, then finishes itself either way, so it never remains in the back stack.
 */
package com.zenvavik.teach;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果MainActivity不在栈中，就跳转
        if (!ActivityUtils.isActivityExistsInStack(MainActivity.class))
            startActivity(new Intent(this, MainActivity.class));

        finish();
    }
}
