package com.dorvatro.editor.videolibrary;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the sysfs entries of single CPUs: "cpu" followed by digits only.
 */
final class CpuDirFilter implements FileFilter {
    /**
     * matches() needs the whole name: "cpu0" and "cpu12" pass, "cpufreq" and "cpuidle" do not.
     */
    private static final Pattern CPU = Pattern.compile("cpu\\d+");

    @Override
    public final boolean accept(File file) {
        return CPU.matcher(file.getName()).matches();
    }
}
