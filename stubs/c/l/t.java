// Stands in for c.l.t, an obfuscated Kotlin stdlib facade part (a class of top-level functions)
// that the in-source c/l/h.java extends; none of its members are used.
package c.l;

public class t {
}
