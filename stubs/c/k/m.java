// Stands in for c.k.m, an obfuscated Kotlin stdlib facade part (a class of top-level functions)
// that the in-source c/k/h.java extends; none of its members are used.
package c.k;

public class m {
}
