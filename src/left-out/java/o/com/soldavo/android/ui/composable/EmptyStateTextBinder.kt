/*
 * Maps one input to a result chosen by classId. Classes 0 and 2 put the stored text into a
 * TextView, class 1 turns a series item into a JSON string, and the other classes read a patron
 * profile from a server response. The constructor that takes Koin always picks class 3.
 */
package o.com.soldavo.android.ui.composable

import android.widget.TextView
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.ui.fragment.`ForgotEmailFragment$onLibrariesLoaded$1`
import o.com.soldavo.android.bean.v4.UserProfile
import o.com.soldavo.android.webservices.JSONResponseParser
import o.com.soldavo.android.webservices.ServerResponse
import kotlin.Unit
import kotlin.jvm.functions.Function1
import com.soldavo.android.di.koin.Koin

class EmptyStateTextBinder : Function1<Any?, Any?>
{
    private val text:String?

    private val classId:Int

    public constructor(koin:Koin, text:String?):super()
    {
        this.classId = 3
        this.text = text
    }

    public constructor(text:String?, classId:Int):super()
    {
        this.classId = classId
        this.text = text
    }

    public override fun invoke(p1:Any?):Any?
    {
        // Class 3, and any value other than 0, 1 or 2, falls to the last branch. That branch
        // passes the response body and the stored text to jsonToPatron and casts the result to a
        // nullable UserProfile.
        when (this.classId)
        {
            0 ->
            {
                (p1 as TextView).setText(text)
                return Unit.INSTANCE
            }

            // Builds the JSON description of a series item
            1 ->
            {
                val item = p1 as SeriesTitleListItem
                // Values are joined in as they are: for titleId 42 and text Comic, the string
                // begins {"type":"series","id":"42","kindname":"Comic".
                return "{\"type\":\"series\",\"id\":\""+item.titleId+"\",\"kindname\":\""+text+"\",\"licensetype\":\""+item.licenseType+"\",\"status\":\""+item.availabilityText+"\"}"
            }
            2->
            {
                (p1 as TextView).setText(text)
                return Unit.INSTANCE
            }

            // Parses the patron profile from the response body
            else ->return `ForgotEmailFragment$onLibrariesLoaded$1`(2, JSONResponseParser.INSTANCE, JSONResponseParser::class.java, "jsonToPatron", "jsonToPatron(Ljava/lang/String;Ljava/lang/String;)Lcom/soldavo/android/bean/v4/UserProfile;", 0, 22).invoke((p1 as ServerResponse).responseBody, text) as UserProfile?
        }
    }
}
