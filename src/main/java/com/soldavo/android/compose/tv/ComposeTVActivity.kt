package com.soldavo.android.compose.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.soldavo.android.compose.tv.routes.`Routes$EmailPassword`
import com.soldavo.android.compose.tv.routes.`Routes$Home`
import com.soldavo.android.compose.tv.routes.`Routes$SignIn`
import com.soldavo.android.compose.tv.routes.`Routes$Splash`
import com.soldavo.android.compose.tv.routes.`Routes$Welcome`
import com.soldavo.android.compose.tv.theme.Variables

class ComposeTVActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is AppContainerView; savedInstanceState only goes to super.
        setContent {
            AppContainerView()
        }
    }
}

/** The background image with the scaffold drawn on top of it. */
@Composable
fun AppContainerView() {
    AppContainerViewContent(0).Content()
}

/**
 * Hosts the TV routes, starting at Splash; each route's screen is picked by its index in
 * ScaffoldViewDestination.
 */
@Composable
fun ScaffoldView() {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = `Routes$Splash`.INSTANCE) {
        composable<`Routes$Splash`> { ScaffoldViewDestination(navController, 0).Content(this, it) }
        composable<`Routes$Welcome`> { ScaffoldViewDestination(navController, 1).Content(this, it) }
        composable<`Routes$SignIn`> { ScaffoldViewDestination(navController, 2).Content(this, it) }
        composable<`Routes$EmailPassword`> { ScaffoldViewDestination(navController, 3).Content(this, it) }
        composable<`Routes$Home`> { ScaffoldViewDestination(navController, 4).Content(this, it) }
    }
}

/** A progress indicator in the middle of the screen. */
@Composable
fun LoadingView() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Variables.ColorsTextText1)
    }
}
