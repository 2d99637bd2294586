/*
 * Reads the CPU core count and the highest per-core maximum frequency once, when the object is
 * first initialized. reportDeviceInfo then hands these values, together with Android build
 * strings, to native code. Cores are found as the cpuN directories under sysfs, and
 * readFrequencyFromFile turns any failure into -1, so one unreadable core does not stop the scan.
 * Initialization rethrows the native library's load error, if there is one, before any file is
 * read.
 */
package com.microblink.capture.hardware

import android.os.Build
import android.util.Log
import com.microblink.capture.core.secured.CpuInfo
import com.microblink.capture.core.secured.NativeLibraryLoader
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.regex.Pattern
import kotlin.math.roundToInt

internal object DeviceInfo {
    val coreCount: Int
    val maxFreqKhz: Int

    init {
        // This runs during object initialization, so throwing here fails initialization, and by
        // JVM rules later accesses to the object fail as well.
        NativeLibraryLoader.loadError?.let { throw it }
        val cpuInfo = readCpuInfo()
        coreCount = cpuInfo.numberOfCores
        maxFreqKhz = cpuInfo.maxCpuFrequency
    }

    private external fun nativeInitDeviceInfo(
            androidVersion: String,
            manufacturer: String,
            model: String,
            device: String,
            numCores: Int,
            maxFreq: Int)

    private fun isCpuDirectory(file: File) : Boolean {
        // Matches only "cpu" plus digits, so "cpufreq" and "cpuidle" are excluded.
        return Pattern.matches("cpu[0-9]+", file.name)
    }

    private fun readCpuInfo(): CpuInfo {
        try {
            val path = "/sys/devices/system/cpu/"
            // Get directory containing CPU info
            val dir = File(path)
            // Filter to only list the devices we care about
            val files = dir.listFiles { pathname -> isCpuDirectory(pathname) }
            // If listFiles returns null because the directory cannot be listed, reading size
            // throws and the catch below takes over.
            val numberOfCores = files.size // Return the number of cores (virtual CPU devices)
            var freqMax = -1
            for (file in files) {
                val freq = readFrequencyFromFile(file.absolutePath + "/cpufreq/cpuinfo_max_freq")
                if (freq > freqMax) {
                    freqMax = freq
                }
            }
            if (freqMax != -1) {
                // The largest value is divided by 1000 and rounded, so 1804800 becomes 1805. The
                // -1 sentinel for "no readable frequency" is left as it is.
                freqMax = (freqMax / 1000.0f).roundToInt()
            }
            return CpuInfo(numberOfCores, freqMax)
        } catch (e: Exception) {
            // fall back to the processor count known to the runtime, without frequency info
        }
        // This is reached only when the scan threw, and frequency is then reported as -1.
        return CpuInfo(Runtime.getRuntime().availableProcessors(), -1)
    }

    private fun readFrequencyFromFile(fname: String): Int {
        val file = try {
            RandomAccessFile(fname, "r")
        } catch (e: IOException) {
            Log.i("DeviceInfo",
                    "Failed to open " + fname + " for reading")
            return -1
        }

        try {
            val line: String? = try {
                file.readLine()
            } catch (e: IOException) {
                Log.i("DeviceInfo",
                        "Failed to open " + fname + " for reading")
                return -1
            }
            // readLine returns null for an empty file, which is treated as no frequency.
            if (line == null) {
                return -1
            }
            return try {
              line.toInt()
            } catch (e: NumberFormatException) {
                Log.e("DeviceInfo",
                        "Failed to parse CPU frequency: $line")
                // fallthrough: return -1
                -1
            }

        } finally {
            // This runs after every return above, including the parse-failure path, so the file is
            // closed on each of them.
            try {
                file.close()
            } catch (e: IOException) {
                // a failed close does not change the result
            }
        }
    }

    fun reportDeviceInfo() {
        nativeInitDeviceInfo(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, coreCount, maxFreqKhz)
    }
}
