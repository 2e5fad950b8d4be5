/*
 * Checks where the launcher flow ends with and without a recorded subscription purchase, and which
 * screens SubscribeActivity's buttons open. Each test begins from the launcher intent or a direct
 * launch through AppHost, and the recorded purchases are cleared after each test.
 */
package io.valvaro

import android.app.Activity
import android.content.Intent
import android.view.View
import com.android.billingclient.api.BillingClient
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.AppHost
import io.valvaro.audiobooks.ContentOverviewActivity
import io.valvaro.audiobooks.DemoActivity
import io.valvaro.audiobooks.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscribeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost.Rule()

    @After
    fun tearDown() = BillingClient.clearPurchasesForTest()

    private fun start(): Activity =
            AppHost.follow(AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))

    @Test
    fun unpaidStartEndsOnTheDemoWithTheCatalogue() {
        val screen = start() as DemoActivity
        // The activity's categories and the list's adapter must both hold three entries.
        assertEquals(3, screen.categories.size)
        assertEquals(3, AppHost.list(screen).adapter!!.itemCount)
    }

    @Test
    fun paidStartOpensTheFullApp() {
        BillingClient.recordPurchaseForTest("subscribe_month")
        assertEquals(MainActivity::class.java, start().javaClass)
    }

    @Test
    fun buttonsBuyOpenTheDemoOrTheOverview() {
        // "resume" keeps the unpaid check from leaving for the demo
        val activity = AppHost.launch<SubscribeActivity>(Intent(app, SubscribeActivity::class.java).putExtra("resume", true))
        // nextStartedActivity removes what it returns, so each call sees only activities started
        // since the previous call.
        val started = { shadowOf(app).nextStartedActivity?.component?.className }
        assertNull(started())
        for (button in listOf(R.id.first, R.id.second, R.id.third, R.id.sixth)) {
            AppHost.tap(activity.findViewById<View>(button))
            // the billing flow ends without a purchase
            assertNull(started())
        }
        // Only the fourth and fifth buttons leave the screen, for the demo and for the overview.
        AppHost.tap(activity.findViewById<View>(R.id.fourth))
        assertEquals(DemoActivity::class.java.name, started())
        AppHost.tap(activity.findViewById<View>(R.id.fifth))
        assertEquals(ContentOverviewActivity::class.java.name, started())
    }
}
