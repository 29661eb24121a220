package functions;

/** A function of one argument. */
@FunctionalInterface
public interface OneArgFunction<T, R> {
    /**
     * A lambda target with the same shape as java.util.function.Function.
     */
    R invoke(T argument);
}
