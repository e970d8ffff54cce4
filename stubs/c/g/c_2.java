// Stands in for c.g.c_2, an obfuscated Kotlin stdlib facade part (a class of top-level functions)
// that the in-source c/g/a_2.java extends; none of its members are used.
package c.g;

public class c_2 {
}
