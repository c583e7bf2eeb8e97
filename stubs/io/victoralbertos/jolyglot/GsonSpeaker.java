// Stand-in for Jolyglot (io.victoralbertos.jolyglot), which no registry serves: the Gson-backed
// serializer, handed to RxCache; the stand-in RxCache persists nothing, so it serializes nothing.
package io.victoralbertos.jolyglot;

public class GsonSpeaker implements JolyglotGenerics {
}
