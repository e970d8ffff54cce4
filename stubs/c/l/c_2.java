// Stands in for c.l.c_2, an obfuscated Kotlin stdlib facade part (a class of top-level functions)
// that the in-source c/l/a_2.java extends; none of its members are used.
package c.l;

public class c_2 {
}
