package logging

import io.valvaro.audiobooks.OkHttpLogger
import org.junit.Assert.assertEquals
import org.junit.Test

class LoggerTest {

    @Test
    fun logsReachTheInstalledTreesUnderTheirTag() {
        val lines = ArrayList<String>()
        Logger.trees = arrayOf(object : Logger.LogTree() {
            override fun info(log: String, vararg args: Any) { lines.add("${explicitTag.get()} $log") }
            override fun warn(log: String, vararg args: Any) {}
            override fun error(t: Throwable) { lines.add("error ${t.message}") }
        })
        OkHttpLogger.log("--> GET /v1/disk")
        Logger.logError(IllegalStateException("lost"))
        assertEquals(listOf("OkHttp --> GET /v1/disk", "error lost"), lines)
    }
}
