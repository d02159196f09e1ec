/*
 * Composable label for a login form field. Kind 0 shows the email hint string, and any other kind
 * shows the password label. Both use the same theme color, font size and weight.
 */
package com.soldavo.android.compose.tv.welcome

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.soldavo.android.R
import com.soldavo.android.compose.tv.theme.Variables

class EmailPasswordFieldLabel(private val context: Context, private val kind:Int) {
    @Composable operator fun invoke():Unit {
        // The string is fetched from the Context on each recomposition.
        Text(
            when (kind) {
                0 -> context.getString(R.string.hint_email)
                else -> context.getString(R.string.password_label)
            },
            style = TextStyle(
        
                color = Variables.ColorsTextTextWhite4,
    
                fontSize = Variables.FontSIzesLabelMedium,
    
                fontWeight = FontWeight(500),
    
                lineHeight = 33.6.sp
            )
        )
    }
}
