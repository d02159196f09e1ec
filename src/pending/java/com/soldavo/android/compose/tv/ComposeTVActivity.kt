package com.soldavo.android.compose.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class ComposeTVActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is BottomNavigationTwo; savedInstanceState only goes to super.
        setContent {
            BottomNavigationTwo()
        }
    }
}
