// Stand-in for the serialization library's MapCodec: only the type is used; it keeps the factory it was made from.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    public final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) { this.factory = factory; }
}
