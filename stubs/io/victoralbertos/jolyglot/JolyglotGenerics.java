// Stand-in for Jolyglot (io.victoralbertos.jolyglot), which no registry serves: the JSON
// serializer RxCache persists with. The stand-in RxCache persists nothing, so it calls none.
package io.victoralbertos.jolyglot;

public interface JolyglotGenerics {
}
