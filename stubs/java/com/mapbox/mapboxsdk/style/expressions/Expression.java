// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.expressions.Expression): a
// style expression tree. toArray() gives it in the style specification's JSON array form, e.g.
// ["==", ["get", "visible"], "true"], from which the stand-in sources evaluate filters.
package com.mapbox.mapboxsdk.style.expressions;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class Expression {

    private final String operator;
    private final Expression[] arguments;

    public Expression(@NonNull String operator, @NonNull Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression eq(@NonNull Expression compareOne, @NonNull Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression neq(@NonNull Expression compareOne, @NonNull Expression compareTwo) {
        return new Expression("!=", compareOne, compareTwo);
    }

    public static Expression get(@NonNull String key) {
        return new Expression("get", literal(key));
    }

    public static Expression literal(@NonNull String value) {
        return new Literal(value);
    }

    public static Expression literal(boolean value) {
        return new Literal(value);
    }

    /**
     * The expression as nested arrays: the operator first, then the arguments, literal values in place.
     */
    @NonNull
    public Object[] toArray() {
        Object[] array = new Object[arguments.length + 1];
        array[0] = operator;
        for (int i = 0; i < arguments.length; i++) {
            Expression argument = arguments[i];
            array[i + 1] = argument instanceof Literal ? ((Literal) argument).value : argument.toArray();
        }
        return array;
    }

    /**
     * Strings come out unquoted here, e.g. [==, [get, visible], true]; Mapbox's toString quotes
     * them as in JSON.
     */
    @Override
    public String toString() {
        return Arrays.deepToString(toArray());
    }

    private static final class Literal extends Expression {

        private final Object value;

        Literal(Object value) {
            super("literal");
            this.value = value;
        }

        @NonNull
        @Override
        public Object[] toArray() {
            return new Object[] {"literal", value};
        }
    }
}
