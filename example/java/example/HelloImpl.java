/*
 * Builds a greeting that includes the name and its character count.
 */
package example;

public class HelloImpl implements Hello {
    public String greet(String name) {
        // For example, greet("Ada") returns "Hello, Ada! Your name has 3 letters.".
        return "Hello, " + name + "! Your name has " + name.length() + " letters.";
    }
}
