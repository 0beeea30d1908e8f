// Stand-in for Minecraft 1.21.11 (not served here): where problems in saved data would be reported.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
