// Stand-in for DataFixerUpper's Codec (not served by Maven Central): a bare marker type, enough for
// the stand-in's tag values to be stored and read back under a codec.
package com.mojang.serialization;

public interface Codec<A> {
}
