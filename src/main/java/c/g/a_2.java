/*
 * Final subclass of c_2 with a private constructor, so no code outside it can create instances.
 */
package c.g;

public final class a_2 extends c_2 {
    private a_2() {
    }
}
