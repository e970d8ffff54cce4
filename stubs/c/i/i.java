// Stands in for c.i.i, an obfuscated Kotlin stdlib facade part (a class of top-level functions)
// that the in-source c/i/g.java extends; none of its members are used.
package c.i;

public class i {
}
