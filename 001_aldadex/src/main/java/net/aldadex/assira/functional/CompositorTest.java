/*
 * Exercises the Compositor builder by composing typed functions from per-argument converters and a
 * bound body, then checking the values the tests assert. Each chain starts at Compositor.compose,
 * adds one withParam, withValue, withNullable or withOptional step per argument, may bind a body,
 * and ends in function(), compact(), build() or consumer(). The assertions fix how each of these
 * terminals hands inputs to the converters. Decorators hook in through before, after, accept and
 * chain. The nested Component stores built compositions in its own lists and map, and its
 * decorators return the component from build() so the fluent chain can go on. Static helpers pull
 * numbers out of text, and AtomicDouble supplies a Number whose text form appears in one expected
 * string.
 */
package net.aldadex.assira.functional;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IClass;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests Compositor
 *
 */
public class CompositorTest {
    
    /**
     * Delegates to Integer.parseInt so it can serve as a method reference; a non-numeric string
     * raises NumberFormatException.
     */
    private static int parseNumber(String value) {
        return Integer.parseInt(value);
    }
    
    /**
     * Wraps the first digit run of the text in an Optional, empty when the text holds no digits,
     * for use with withOptional.
     */
    private static Optional<Integer> findNumberOptional(String text) {
        return Optional.ofNullable(findNumberAt(text, 0));
    }
    
    /**
     * Returns the first digit run as an Integer, or null when there is none; a caller that unboxes
     * the result then gets a NullPointerException.
     */
    private static Integer findNumber(String text) {
        return findNumberAt(text, 0);
    }
    
    /**
     * Returns the digit run with zero-based index position, or null when the text has fewer runs;
     * for example position 2 in "1x7x3x4x5" passes runs 1 and 7 and yields 3.
     */
    private static Integer findNumberAt(String text, int position) {
        // A fresh pattern and matcher on each call, so no matcher state carries over between
        // calls.
        Matcher hit = Pattern.compile("[0-9]+").matcher(text);
        // Calls find position + 1 times so the matcher ends on the wanted run; the first failed
        // find ends the search with null.
        for (int i = 0; i <= position; i++) {
            if (!hit.find()) {
                return null;
            }
        }
        // A digit run too long for int makes parseInt throw NumberFormatException.
        return Integer.parseInt(hit.group());
    }

    /**
     * Counts number of chars in text
     *
     * @param text string
     * @param c char to search
     * @return #c in text
     */
    public static int countChars(String text, char c) {
        // Compares each code point with the char, so a char that is half of a surrogate pair never
        // matches; "hanna barbera" with 'a' gives 4.
        return (int) text.codePoints()
                .filter(ch -> ch == c)
                .count();
    }
    
    /**
     * Both decorators override after, whose function receives values already passed through the
     * converters rather than the raw inputs.
     */
    @Test
    public void testDecorator() {
        
        // decorator1 ignores the action it is given and returns a*b+c, so func1 needs no bind:
        // ("4", 5, 15.2f) converts to 4, 5 and 15, and 4*5+15 = 35.
        Compositor.CompositorDecorator<Void, Object, Object> decorator1 = new Compositor.CompositorDecorator<>() {
            public Functions.Function3<Object, Object, Object, Object> after(Functions.Function3<Object, Object, Object, Object> action) {
                // The Integer casts hold only because the converters below turn the String,
                // AtomicInteger and Float into ints first.
                return (a, b, c) -> (Integer) a * (Integer) b + (Integer) c;
            }
        };

        // decorator2 wraps the bound body instead of replacing it: it adds 7 to the third value,
        // then doubles the body's result and adds one.
        Compositor.CompositorDecorator<Void, Object, Integer> decorator2 = new Compositor.CompositorDecorator<>() {
            public Functions.Function3<Object, Object, Object, Integer> after(Functions.Function3<Object, Object, Object, Integer> action) {
                // With converted values 4, 5 and 15 the body gives 4*5+22 = 42, and 2*42+1 = 85.
                return (a, b, c) -> 2 * action.apply(a, b, (Integer) c + 7) + 1;
            }
        };
        
        // No bind here; the result comes wholly from decorator1.after.
        Functions.Function3<String, AtomicInteger, Float, Object> func1 = Compositor.compose(decorator1)
                .withParam(CompositorTest::parseNumber)
                .withParam(AtomicInteger::intValue)
                .withParam(Float::intValue)
                .function();
        
        Functions.Function3<String, AtomicInteger, Float, Integer> func2 = Compositor.compose(decorator2)
                .withParam(CompositorTest::parseNumber)
                .withParam(AtomicInteger::intValue)
                .withParam(Float::intValue)
                .bind((a, b, c) -> a * b + c)
                .function();
        
        // Float::intValue truncates 15.2f to 15, which the expected 35 and 85 both depend on.
        Assert.assertEquals(35, func1.apply("4", new AtomicInteger(5), 15.2f));
        Assert.assertEquals(85L, (int) func2.apply("4", new AtomicInteger(5), 15.2f));
    }

    /**
     * compact() yields a one-argument function that hands its single input to every converter.
     */
    @Test
    public void testCompact() {

        /* 
         * Simple mul:add
         */
        Function<Object, Integer> func2 = Compositor.compose()
                .withParam(v -> 10 * parseNumber(v.split(":")[0]))
                .withParam(v -> 100 * parseNumber(v.split(":")[1]))
                .withParam(v -> 1000 * parseNumber(v.split(":")[2]))
                .bind((a, b, c) -> 2 * a + 2 * b + 2 * c)
                .compact();

        /*
         * Simple mul:add with types
         */
        Function<Object, Integer> func3 = Compositor.compose()
                .withParam(v -> 10 * parseNumber(v.split(":")[0]))
                .withParam(v -> v.intValue())
                .withParam(v -> v)
                .bind((a, b, c) -> 2 * a + 2 * b)
                .compact();

        /*
         * Simple mul:add with 2 params
         */
        Function<CharSequence, Integer> func4 = Compositor.compose()
                .withParam(v -> 10 * parseNumber(v.split(":")[0]))
                .withParam(v -> 100 * parseNumber(v.toString().split(":")[1]))
                .bind((a, b) -> 2 * a + 2 * b)
                .compact();

        /*
         * Simple mul:add with 2 params and default value
         */
        Function<CharSequence, Integer> func5 = Compositor.compose()
                .withParam(v -> 10 * parseNumber(v.split(":")[0]))
                .withParam(v -> 100 * parseNumber(v.toString().split(":")[1]))
                .withValue(() -> 7000)
                .bind((a, b, c) -> 2 * a + 2 * b + c)
                .compact();

        // "1:2:3" becomes 10, 200 and 3000 in the three converters, and the body doubles their
        // sum: 2*3210 = 6420.
        Assert.assertEquals(6420, (int) func2.apply("1:2:3"));
        // func3's later converters use the same String input as a number, so the test expects a
        // ClassCastException when the single input reaches them.
        NewAssert.assertThrows(ClassCastException.class, () -> {
            Assert.assertEquals(6420, (int) func3.apply("1:2:3"));
        });
        // func4 has two converters, giving 10 and 200, so 2*10+2*200 = 420; the third field of the
        // input is never read.
        Assert.assertEquals(420, (int) func4.apply("1:2:3"));
        // withValue adds a third argument taken from its lambda rather than from the input, so c
        // is 7000 and the result is 420+7000 = 7420.
        Assert.assertEquals(7420, (int) func5.apply("1:2:3"));
    }

    /**
     * function() keeps one input per converter, in order: the first string goes to findNumber, the
     * second to findNumberAt at index 2, and so on.
     */
    @Test
    public void exampleUse() {

        Functions.Function4<String, String, String, String, Integer> func1 = Compositor.compose()
                .withParam(CompositorTest::findNumber)
                .withParam((text)-> findNumberAt(text, 2))
                .withParam(text -> Integer.parseInt(text))
                .withParam(CompositorTest::parseNumber)
                .bind((a, b, c, d) -> 1000 * a + 100 * b + 10 * c + d)
                .function();

        // Same as func1 apart from the parenthesised lambda parameter, so both must give identical
        // results.
        Functions.Function4<String, String, String, String, Integer> func2 = Compositor.compose()
                .withParam(CompositorTest::findNumber)
                .withParam((text)-> findNumberAt(text, 2))
                .withParam((text) -> Integer.parseInt(text))
                .withParam(CompositorTest::parseNumber)
                .bind((a, b, c, d) -> 1000 * a + 100 * b + 10 * c + d)
                .function();
        
        // "x1x" gives 1, the third digit run of "1x7x3x4x5" gives 3, then 7 and 5, so
        // 1000+300+70+5 = 1375.
        Assert.assertEquals(1375L, (int) func1.apply("x1x", "1x7x3x4x5", "7", "5"));
        Assert.assertEquals(1375L, (int) func2.apply("x1x", "1x7x3x4x5", "7", "5"));
        
        try {
            // findNumber returns null for "xxx", and unboxing it in the bound arithmetic throws
            // the expected NullPointerException.
            Assert.assertEquals(0L, (int) func1.apply("xxx", "1x7x3x4x5", "7", "5"));
            Assert.fail("NullPointerException expected");
        } catch( NullPointerException ex ) {
            Assert.assertTrue(true);
        }

        try {
            // Here both the first input and the second, which has only two digit runs, convert to
            // null.
            Assert.assertEquals(0L, (int) func2.apply("xxx", "1x7xxx", "7", "5"));
            Assert.fail("NullPointerException expected");
        } catch( NullPointerException ex ) {
            Assert.assertTrue(true);
        }
    }

    /**
     * withNullable and withOptional take a fallback, which the expected values show is used when
     * the converter returns null or an empty Optional.
     */
    @Test
    public void exampleUseDefaults() {
 
        Functions.Function4<String, String, String, String, Integer> func1 = Compositor.compose()
                .withNullable(CompositorTest::findNumber, 2)
                .withNullable(CompositorTest::findNumber, 4)
                .withNullable(CompositorTest::findNumber, 6)
                .withNullable(CompositorTest::findNumber, 8)
                .bind((a, b, c, d) -> 1000 * a + 100 * b + 10 * c + d)
                .function();

        Functions.Function4<String, String, String, String, Integer> func2 = Compositor.compose()
                .withOptional(CompositorTest::findNumberOptional, 2)
                .withOptional(CompositorTest::findNumberOptional, 4)
                .withOptional(CompositorTest::findNumberOptional, 6)
                .withOptional(CompositorTest::findNumberOptional, 8)
                .bind((a, b, c, d) -> 1000 * a + 100 * b + 10 * c + d)
                .function();

        // Every input has a digit run, so no fallback is used and the first run of each is taken:
        // 1, 3, 7 and 5 give 1375.
        Assert.assertEquals(1375L, (int) func1.apply("x1x", "3other7text", "here7", "5"));
        Assert.assertEquals(1375L, (int) func2.apply("x1x", "3other7text", "here7", "5"));

        // "x" and "here" contain no digits, so fallbacks 2 and 6 replace them: 2000+300+60+5 =
        // 2365.
        Assert.assertEquals(2365L, (int) func1.apply("x", "3other7text", "here", "5"));
        Assert.assertEquals(2365L, (int) func2.apply("x", "3other7text", "here", "5"));
    }

    /**
     * The converters fix each input type: the Function3 takes String, AtomicInteger and Float,
     * while the body sees only the converted values.
     */
    @Test
    public void exampleUseTypes() {
 
        Functions.Function3<String, AtomicInteger, Float, Integer> func1 = Compositor.compose()
                .withParam(CompositorTest::parseNumber)
                .withParam(AtomicInteger::intValue)
                .withParam(Float::intValue)
                .bind((a, b, c) -> a * b + c)
                .function();

        Functions.Function3<String, AtomicInteger, Float, Integer> func2 = Compositor.compose()
                .withParam(input -> 2 * Integer.parseInt(input))
                .withParam(value -> 2 * value.intValue())
                .withParam(value -> 2 * value.intValue())
                .bind((a, b, c) -> a * b + c)
                .function();
        
        Functions.Function3<int[], AtomicInteger, Float, String> func3 = Compositor.compose()
                .withParam(input -> 2 * input[1])
                .withParam(value -> new int[] { value.intValue() })
                .withParam(value -> 4.1 * value.floatValue())
                .bind((a, b, c) -> String.format(Locale.ROOT, "%d %d %.1f", a, b[0], c))
                .function();

        Assert.assertEquals(35L, (int) func1.apply("4", new AtomicInteger(5), 15.2f));
        // Each converter doubles: 8, 10 and 2*15 = 30, so 8*10+30 = 110.
        Assert.assertEquals(110L, (int) func2.apply("4", new AtomicInteger(5), 15.2f));
        // input[1] of {4, 7} doubles to 14, the AtomicInteger is boxed into a one-element array,
        // and 4.1 times 15.3f formats as 62.7 under %.1f.
        Assert.assertEquals("14 5 62.7", func3.apply(new int[] { 4, 7 }, new AtomicInteger(5), 15.3f));
    }

    /**
     * func1 takes three separate strings while the compact() variants take one shared string, yet
     * all must return 1000*1+100*2+10*3 = 1230.
     */
    @Test
    public void exampleUseCompact() {
 
        Functions.Function3<String, String, String, Integer> func1 = Compositor.compose()
                .withParam(v -> Integer.parseInt(v.split(":")[0]))
                .withParam(v -> Integer.parseInt(v.split(":")[1]))
                .withParam(v -> Integer.parseInt(v.split(":")[2]))
                .bind((a, b, c) -> 1000 * a + 100 * b + 10 * c)
                .function();
        
        /* 
         * Simple triple (mul:add) 
         */
        Function<Object, Integer> func2 = Compositor.compose()
                .withParam(v -> Integer.parseInt(v.split(":")[0]))
                .withParam(v -> Integer.parseInt(v.split(":")[1]))
                .withParam(v -> Integer.parseInt(v.split(":")[2]))
                .bind((a, b, c) -> 1000 * a + 100 * b + 10 * c)
                .compact();

        // The same chain as func2 assigned to Function<String, Integer>; the test expects
        // compact() to fit either declared input type.
        Function<String, Integer> func3 = Compositor.compose()
                .withParam(v -> Integer.parseInt(v.split(":")[0]))
                .withParam(v -> Integer.parseInt(v.split(":")[1]))
                .withParam(v -> Integer.parseInt(v.split(":")[2]))
                .bind((a, b, c) -> 1000 * a + 100 * b + 10 * c)
                .compact();

        Assert.assertEquals(1230, (int) func1.apply("1:2:3", "1:2:3", "1:2:3"));
        Assert.assertEquals(1230, (int) func2.apply("1:2:3"));
        Assert.assertEquals(1230, (int) func3.apply("1:2:3"));
    }

    /**
     * Wraps a two-argument double function so MathDecorator.chain can return it from build();
     * asDouble applies the stored function and asDecimal rounds that value to a whole number.
     */
    @RequiredArgsConstructor
    public static class ComponentMath {

        private final BiFunction<Double, Double, Double> func;

        public double asDouble(double a, double b) {
            return func.apply(a, b);
        }

        public BigDecimal asDecimal(double a, double b) {
            // Math.round returns a long, so the BigDecimal has no fraction; halves round toward
            // positive infinity, so 2.5 gives 3 and -2.5 gives -2.
            return new BigDecimal(Math.round(this.asDouble(a, b)));
        }
    }
    
    /**
     * Simple component which is able to define sub rules
     * 
     */
    static class Component {

        /**
         * Compacted rules in the order their build() calls ran; runRule indexes this list, so rule
         * 0 is the first built.
         */
        private final List<Function<String, Integer>> rules = new ArrayList<>();
        /**
         * Compacted atomics keyed by the name given to atomic; a second build under the same name
         * replaces the first, as HashMap.put does.
         */
        private final Map<String, Function<String, StringBuilder>> atomics = new HashMap<>();
        /**
         * Formatters added by FormatDecorator.accept; exampleUseDetached shows that compositions
         * ending in function() add none.
         */
        private final List<Function<String, String>> messages = new ArrayList<>();

        /**
         * Ignores its input and returns this so the fluent chain can carry on after a build().
         */
        public Component hello(String input) {
            return this;
        }

        /**
         * Throws IndexOutOfBoundsException when fewer rules have been built than the index needs.
         */
        public int runRule(int rule, String input) {
            return rules.get(rule).apply(input);
        }

        /**
         * An unknown name gets null from the map, so apply then throws NullPointerException.
         */
        public StringBuilder runAtomic(String rule, String input) {
            return atomics.get(rule).apply(input);
        }

        /**
         * Indexed like runRule, over the messages list.
         */
        public String format(int index, String input) {
            return messages.get(index).apply(input);
        }

        /**
         * The decorator's chain() returns this component, so build() resumes the component's
         * chain, and accept compacts the builder into rules.
         */
        public Compositor.CompositorScope.Compositor0 rule() {
            
            return Compositor.compose(new Compositor.CompositorDecorator<Component, String, Integer>() {
                
                @Override
                public Component chain() {
                    return Component.this;
                }

                public boolean accept(Compositor.CompositorBuilder<String, Integer> builder) {
                    Component.this.rules.add(builder.compact());
                    return true;
                }
            });
        }

        /**
         * Passes this to the decorator's constructor instead of overriding chain(); the name is
         * captured by the anonymous class as the map key.
         */
        public Compositor.CompositorScope.Compositor0 atomic(String name) {
            
            return Compositor.compose(new Compositor.CompositorDecorator<Component, String, StringBuilder>(this) { 
                public boolean accept(Compositor.CompositorBuilder<String, StringBuilder> builder) {
                    Component.this.atomics.put(name, builder.compact());
                    return true;
                }
            });
        }

        /**
         * Each call makes a fresh FormatDecorator, whose accept appends to messages and whose
         * after overloads supply the text.
         */
        public Compositor.CompositorScope.Compositor0 message() {
            return Compositor.compose(new FormatDecorator());
        }

        /**
         * MathDecorator is static and holds no reference to this component, so math compositions
         * leave its lists and map untouched.
         */
        public Compositor.CompositorScope.Compositor0 math() {
            return Compositor.compose(new MathDecorator());
        }

        /**
         * after doubles whatever the bound body returns, and chain turns the finished two-argument
         * function into a ComponentMath; exampleUseCustomResult shows function() and build() both
         * carry the doubling.
         */
        private static class MathDecorator extends Compositor.CompositorDecorator<ComponentMath, Double, Double> {

            /**
             * With body a+b over v*v and 2*v, inputs 4 and 5 give 16+10 = 26, doubled to 52.
             */
            public Functions.Function2<Object, Object, Double> after(Functions.Function2<Object, Object, Double> action) {
                return (a, b) -> 2.0 * action.apply(a, b);
            }

            public boolean accept(Functions.Function2<Double, Double, Double> action) {
                return true;
            }

            @Override
            public ComponentMath chain(Functions.Function2<Double, Double, Double> action) {
                return new ComponentMath(action);
            }
        }

        /**
         * Non-static so chain() can return the enclosing Component.
         */
        private class FormatDecorator extends Compositor.CompositorDecorator<Component, String, String> {

            @Override
            public Component chain() {
                return Component.this;
            }

            public boolean accept(Compositor.CompositorBuilder<String, String> builder) {
                Component.this.messages.add(builder.compact());
                return true;
            }

            /**
             * These after overloads ignore the action and format the arguments, so message
             * compositions need no bind; exampleUseDetached gets the Function2 text for two params
             * and the generic text for four.
             */
            public Functions.Function1<Object, String> after(Functions.Function1<Object, String> action) {
                // %d needs an integral first argument; a String there makes String.format throw
                // IllegalFormatConversionException.
                return (a0) -> String.format("{code=%d}", a0);
            }

            public Functions.Function2<Object, Object, String> after(Functions.Function2<Object, Object, String> action) {
                return (a0, a1) -> String.format("{code=%d message=%s}", a0, a1);
            }

            public Functions.Function3<Object, Object, Object, String> after(Functions.Function3<Object, Object, Object, String> action) {
                return (a0, a1, a2) -> String.format("{code=%d message=%s scope=%s}", a0, a1, a2);
            }
            
            /**
             * Arrays.toString renders the varargs, so values 24, SIMPLE, low and r print as "[24,
             * SIMPLE, low, r]".
             */
            public AnyFunction<String> after(Compositor.CompositorBuilder<String, String> builder) {
                return (AnyFunction<String>) (Object... args) -> String.format("{generic=%s}", Arrays.toString(args));
            }
        }
    }

    /**
     * Tests component rules defined by chained compositions
     */
    @Test
    public void exampleUseChaining() {
        
        Component component = new Component();

        // Each rule() opens a composition whose build() hands back the component, so hello and
        // further rule() or atomic() calls continue one statement; rules land in build order.
        component.rule()
                .withParam(v -> 10 * Integer.parseInt(v.split(":")[0]))
                .withParam(v -> 100 * Integer.parseInt(v.split(":")[1]))
                .withParam(v -> 1000 * Integer.parseInt(v.split(":")[2]))
                .bind((a, b, c) -> 2 * a + 2 * b + 2 * c)
                .build()
                .hello("something")
                .hello("foo")
                .rule()
                    .withParam((text) -> Integer.parseInt(text.split("-")[1]))
                    .withParam((text) -> {
                        // Returns the Matcher itself after a successful find so the body can read
                        // group(1); with no <digits> it returns null, and b.group(1) then throws
                        // NullPointerException.
                        Matcher hit = Pattern.compile("<([0-9]+)>").matcher(text);
                        return hit.find() ? hit : null;
                    })
                    .withParam((text) -> text.split(" +"))
                    .bind((a, b, c) -> 10000 * a + 100 * Integer.parseInt(b.group(1)) + c.length)
                    .build()
                .hello("bar")
                .atomic("key")
                        .withParam((v) -> new AtomicInteger(countChars(v, 'a')))
                        .withParam((v) -> new AtomicInteger(countChars(v, 'b')))
                        .withParam((v) -> new AtomicBoolean(v.contains("c")))
                        .withParam((v) -> new AtomicDouble(1.0 * v.length()))
                        .bind((a, b, c, d) -> new StringBuilder().append(a).append(b).append(c).append(d))
                        .build();

        // Rule 0 converts "1:2:3" to 10, 200 and 3000 and doubles their sum: 6420.
        Assert.assertEquals(6420L, component.runRule(0, "1:2:3"));
        // Splitting on '-' gives 49, the first <37> gives 37, and splitting on runs of spaces
        // yields six tokens: 490000+3700+6 = 493706.
        Assert.assertEquals(493706L, component.runRule(1, "CODE-49- numbers inside <37> <5> text"));
        // "hanna barbera" has four 'a', two 'b', no 'c' and 13 chars, giving "42false13.0"; the
        // appended "!" shows the caller gets a StringBuilder it can keep writing to.
        Assert.assertEquals("42false13.0!", component.runAtomic("key", "hanna barbera").append("!").toString());
    }
    
    @Test
    public void exampleUseDetached() {
        
        // Only the first message composition ends in build(), so only it is registered; the two
        // function() results are used on their own.
        Component component = new Component();

        component
                .message()
                .withParam((text) -> Integer.parseInt(text.split(":")[1]))
                .withParam((text) -> text.split(":")[2])
                .build()
                .hello("other component methods");
        
        BiFunction<String, String, String> detached = component.message()
                .withParam((text) -> Arrays.stream(text.split(":")).mapToInt(Integer::parseInt).sum())
                .withParam((text) -> text.toUpperCase(Locale.ROOT))
                .function();

        Functions.Function4<String, String, String, String, String> generic = component.message()
                .withParam((text) -> Arrays.stream(text.split(":")).mapToInt(Integer::parseInt).sum())
                .withParam((text) -> text.toUpperCase(Locale.ROOT))
                .withParam((text) -> text.toLowerCase(Locale.ROOT))
                .withParam((text) -> text.substring(0, 1))
                .function();

        // The compacted formatter feeds "1:2:text" to both converters: field 1 parses to 2 and
        // field 2 is "text".
        Assert.assertEquals("{code=2 message=text}", component.format(0, "1:2:text"));
        // "12:3:9" sums to 24 and "simple" upper-cases to SIMPLE; with no bind, the Function2
        // after overload supplies the body.
        Assert.assertEquals("{code=24 message=SIMPLE}", detached.apply("12:3:9", "simple"));
        // Four params go through the generic after overload: 24, SIMPLE, low and the first char r.
        Assert.assertEquals("{generic=[24, SIMPLE, low, r]}", generic.apply("12:3:9", "simple", "LOW", "ret"));
        
        // Confirms the two function() compositions did not pass through accept.
        Assert.assertEquals(1, component.messages.size());
    }
    
    @Test
    public void exampleUseCustomResult() {
        
        Component component = new Component();

        BiFunction<Double, Double, Double> func1 = component.math()
                .withParam(v -> v * v)
                .withParam(v -> 2 * v)
                .bind((a, b) -> a + b)
                .function();
        
        ComponentMath func2 = component.math()
                .withParam(v -> v * v)
                .withParam(v -> 2 * v)
                .bind((a, b) -> a + b)
                .build();
        
        // function() applies the doubling after: 4*4+2*5 = 26, then 52.
        Assert.assertEquals(52.0, func1.apply(4.0, 5.0), 0.1);
        // func2 is the ComponentMath returned by chain(): 3*3+2*4 = 17, doubled to 34.
        Assert.assertEquals(34.0, func2.asDouble(3.0, 4.0), 0.1);
    }

    /**
     * Tests coverage for Function0 as result
     */
    @Test
    public void coverageCompositor0() {

        // With no params, function() gives a Function0, compact() a Function1 that ignores its
        // input, and build() an AnyFunction called with no arguments.
        Functions.Function0<Integer> func1 = Compositor.compose()
                .bind(() -> 17)
                .function();

        Functions.Function1<Object, Integer> func2 = Compositor.compose()
                .bind(() -> 19)
                .compact();
        
        AnyFunction<Object> func3 = Compositor.compose()
                .bind(() -> 21)
                .build();

        // withValue supplies the only argument from its lambda, so the input "ignored" is unused
        // and 3*24 = 72.
        Functions.Function1<Object, Integer> func4 = Compositor.compose()
                .withValue(() -> 24)
                .bind((x) -> 3 * x)
                .function();

        Assert.assertEquals(17, (int) func1.apply());
        Assert.assertEquals(19, (int) func2.apply("ignored"));
        Assert.assertEquals(21, func3.call());
        Assert.assertEquals(72, (int) func4.apply("ignored"));
    }

    /**
     * Tests coverage for compact() call
     */
    @Test
    public void coverageCompact() {
     
        // compact() hands 3 to every converter, so the values are 3 scaled by 2, 4, 8 and 16.
        Functions.Function1<Integer, String> func1 = Compositor.compose()
                .withParam(v -> 2 * v)
                .bind((a) -> String.format("%d", a))
                .compact();

        Functions.Function1<Integer, String> func2 = Compositor.compose()
                .withParam(v -> 2 * v)
                .withParam(v -> 4 * v)
                .bind((a, b) -> String.format("%d:%d", a, b))
                .compact();

        Functions.Function1<Integer, String> func3 = Compositor.compose()
                .withParam(v -> 2 * v)
                .withParam(v -> 4 * v)
                .withParam(v -> 8 * v)
                .bind((a, b, c) -> String.format("%d:%d:%d", a, b, c))
                .compact();

        Functions.Function1<Integer, String> func4 = Compositor.compose()
                .withParam(v -> 2 * v)
                .withParam(v -> 4 * v)
                .withParam(v -> 8 * v)
                .withParam(v -> 16 * v)
                .bind((a, b, c, d) -> String.format("%d:%d:%d:%d", a, b, c, d))
                .compact();
        
        Assert.assertEquals("6", func1.apply(3));
        Assert.assertEquals("6:12", func2.apply(3));
        Assert.assertEquals("6:12:24", func3.apply(3));
        Assert.assertEquals("6:12:24:48", func4.apply(3));
    }

    /**
     * Tests coverage for build() call
     */
    @Test
    public void coverageBuild() {

        // build() passes positional arguments, each to its own converter: call(3, 1, 7, 4) gives
        // 6, 4, 56 and 64.
        AnyFunction<String> func1 = Compositor.compose()
                .withParam(v -> 2 * v)
                .bind((a) -> String.format("%d", a))
                .build();
          
        AnyFunction<String> func2 = Compositor.compose()
                .withParam(v -> 2 * v)
                .withParam(v -> 4 * v)
                .bind((a, b) -> String.format("%d:%d", a, b))
                .build();

        AnyFunction<String> func3 = Compositor.compose()
                .withParam(v -> 2 * v)
                .withParam(v -> 4 * v)
                .withParam(v -> 8 * v)
                .bind((a, b, c) -> String.format("%d:%d:%d", a, b, c))
                .build();

        AnyFunction<String> func4 = Compositor.compose()
                .withParam(v -> 2 * v)
                .withParam(v -> 4 * v)
                .withParam(v -> 8 * v)
                .withParam(v -> 16 * v)
                .bind((a, b, c, d) -> String.format("%d:%d:%d:%d", a, b, c, d))
                .build();
        
        Assert.assertEquals("6", func1.call(3));
        Assert.assertEquals("6:4", func2.call(3, 1));
        Assert.assertEquals("6:4:56", func3.call(3, 1, 7));
        Assert.assertEquals("6:4:56:64", func4.call(3, 1, 7, 4));

        // Trailing arguments past the param count are ignored, per these assertions.
        Assert.assertEquals("6", func1.call(3, 1, 7, 4, 9, 2));
        Assert.assertEquals("6:4", func2.call(3, 1, 7, 4, 9, 2));
        Assert.assertEquals("6:4:56", func3.call(3, 1, 7, 4, 9, 2));
        Assert.assertEquals("6:4:56:64", func4.call(3, 1, 7, 4, 9, 2));
    }

    /**
     * Coverage test for arguments() call
     */
    @Test
    public void coverageArgumentsCount() {
        
        // chain returns the builder's arguments() count, so build() yields an Integer rather than
        // a function; each withValue counts as one argument.
        Compositor.CompositorDecorator<Integer, Integer, String> decorator1 = new Compositor.CompositorDecorator<>() {

            public boolean accept(Compositor.CompositorBuilder<Integer, String> function) {
                return true;
            }

            @Override
            public Integer chain(Compositor.CompositorBuilder<Integer, String> function) {
                return function.arguments();
            }
        };
        
        int args0 = Compositor.compose(decorator1)
                .build();
        Assert.assertEquals(0, args0);
        
        int args1 = Compositor.compose(decorator1)
                .withValue(() -> 0)
                .build();
        Assert.assertEquals(1, args1);
        
        int args2 = Compositor.compose(decorator1)
                .withValue(() -> 0)
                .withValue(() -> 0)
                .build();
        Assert.assertEquals(2, args2);
        
        int args3 = Compositor.compose(decorator1)
                .withValue(() -> 0)
                .withValue(() -> 0)
                .withValue(() -> 0)
                .build();
        Assert.assertEquals(3, args3);
        
        int args4 = Compositor.compose(decorator1)
                .withValue(() -> 0)
                .withValue(() -> 0)
                .withValue(() -> 0)
                .withValue(() -> 0)
                .build();
         Assert.assertEquals(4, args4);
    }
    
    /**
     * Tests coverage for default values call
     */
    @Test
    public void coverageWithValue() {
        
        // build() still expects one positional argument per withValue although each value comes
        // from its lambda: four placeholders work, while two or none raise a RuntimeException.
        AnyFunction<Object> function4 = Compositor.compose()
                .withValue(() -> 1)
                .withValue(() -> 3)
                .withValue(() -> 6)
                .withValue(() -> 8)
                .bind((a, b, c, d) -> 1000 * a + 100 * b + 10 * c + d)
                .build();

        Functions.Function1<Object, Integer> compacted = Compositor.compose()
                .withValue(() -> 1)
                .withValue(() -> 3)
                .withValue(() -> 6)
                .withValue(() -> 8)
                .bind((a, b, c, d) -> 1000 * a + 100 * b + 10 * c + d)
                .compact();

        Assert.assertEquals(1368, (int) function4.call("ignored", "ignored", "ignored", "ignored"));

        try {
            Assert.assertEquals(1368, (int) function4.call("ignored", "second"));
            Assert.fail("Some exception expected");
        } catch (RuntimeException cause) {
            Assert.assertTrue(true);
        }

        try {
            Assert.assertEquals(1368, (int) function4.call());
            Assert.fail("Some exception expected");
        } catch (RuntimeException cause) {
            Assert.assertTrue(true);
        }

        // compact() ignores its input, even null, since every argument comes from withValue.
        Assert.assertEquals(1368, (int) compacted.apply("ignored"));
        Assert.assertEquals(1368, (int) compacted.apply(null));
    }

    /**
     * Tests coverage for class table call
     */
    @Test
    public void coverageWithClass() {

        // withParam(String.class) adds a param of that type whose value reaches the body as given,
        // and consumer() drops the body's result, here the boolean from out.add.
        List<String> out = new ArrayList<>();
        
        Consumers.Consumer0 consumer0 = Compositor.compose()
                .bind(() -> out.add("0#"))
                .consumer();
        
        Consumers.Consumer1<String> consumer1 = Compositor.compose()
                .withParam(String.class)
                .bind((a) -> out.add("1#" + a))
                .consumer();

        Consumers.Consumer2<String, String> consumer2 = Compositor.compose()
                .withParam(String.class)
                .withParam(String.class)
                .bind((a, b) -> out.add("2#" + a + b))
                .consumer();

        Consumers.Consumer3<String, String, String> consumer3 = Compositor.compose()
                .withParam(String.class)
                .withParam(String.class)
                .withParam(String.class)
                .bind((a, b, c) -> out.add("3#" + a + b + c))
                .consumer();

        Consumers.Consumer4<String, String, String, String> consumer4 = Compositor.compose()
                .withParam(String.class)
                .withParam(String.class)
                .withParam(String.class)
                .withParam(String.class)
                .bind((a, b, c, d) -> out.add("4#" + a + b + c + d))
                .consumer();

        consumer0.accept();
        consumer1.accept("x");
        consumer2.accept("p", "q");
        consumer3.accept("a", "b", "c");
        consumer4.accept("1", "2", "3", "4");

        // The order in out follows the accept calls, so each consumer must have run exactly once.
        Assert.assertEquals(Arrays.asList("0#", "1#x", "2#pq", "3#abc", "4#1234"), out);
    }

    /**
     * Tests coverage for IClass table call
     */
    @Test
    public void coverageWithIClass() {

        // Mirrors coverageWithClass, with IClass.STRING naming the param type.
        List<String> out = new ArrayList<>();

        Consumers.Consumer0 consumer0 = Compositor.compose()
                .bind(() -> out.add("0#"))
                .consumer();

        Consumers.Consumer1<String> consumer1 = Compositor.compose()
                .withParam(IClass.STRING)
                .bind((a) -> out.add("1#" + a))
                .consumer();

        Consumers.Consumer2<String, String> consumer2 = Compositor.compose()
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .bind((a, b) -> out.add("2#" + a + b))
                .consumer();

        Consumers.Consumer3<String, String, String> consumer3 = Compositor.compose()
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .bind((a, b, c) -> out.add("3#" + a + b + c))
                .consumer();

        Consumers.Consumer4<String, String, String, String> consumer4 = Compositor.compose()
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .bind((a, b, c, d) -> out.add("4#" + a + b + c + d))
                .consumer();

        consumer0.accept();
        consumer1.accept("x");
        consumer2.accept("p", "q");
        consumer3.accept("a", "b", "c");
        consumer4.accept("1", "2", "3", "4");

        Assert.assertEquals(Arrays.asList("0#", "1#x", "2#pq", "3#abc", "4#1234"), out);
    }

    /**
     * Tests coverage for source() call
     */
    @Test
    public void coverageSource() {

        List<String> out = new ArrayList<>();
        List<String> raw = new ArrayList<>();

        // The function returned by before(builder) runs in place of the plain call; source()
        // applied to the raw args runs the bound body, whose value here is out.add's result, true.
        Compositor.CompositorDecorator<Void, Object, Object> decorator = new Compositor.CompositorDecorator<>() {

            public AnyFunction<Object> before(Compositor.CompositorBuilder<Object, Object> function) {
                return args -> raw.add("(" + function.source().apply(args) + ")");
            }
        };

        Consumers.Consumer0 consumer0 = Compositor.compose(decorator)
                .bind(() -> out.add("0#"))
                .consumer();

        Consumers.Consumer1<String> consumer1 = Compositor.compose(decorator)
                .withParam(IClass.STRING)
                .bind((a) -> out.add("1#" + a))
                .consumer();

        Consumers.Consumer2<String, String> consumer2 = Compositor.compose(decorator)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .bind((a, b) -> out.add("2#" + a + b))
                .consumer();

        Consumers.Consumer3<String, String, String> consumer3 = Compositor.compose(decorator)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .bind((a, b, c) -> out.add("3#" + a + b + c))
                .consumer();

        Consumers.Consumer4<String, String, String, String> consumer4 = Compositor.compose(decorator)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .withParam(IClass.STRING)
                .bind((a, b, c, d) -> out.add("4#" + a + b + c + d))
                .consumer();

        consumer0.accept();
        consumer1.accept("x");
        consumer2.accept("p", "q");
        consumer3.accept("a", "b", "c");
        consumer4.accept("1", "2", "3", "4");

        Assert.assertEquals(Arrays.asList("0#", "1#x", "2#pq", "3#abc", "4#1234"), out);
        // Each of the five calls records one "(true)" and out holds every entry once, so the body
        // ran only through source().
        Assert.assertEquals(Arrays.asList("(true)", "(true)", "(true)", "(true)", "(true)"), raw);

    }

    /**
     * tests of conditional argument evaluation
     */
    @Test
    public void testConditionalEvaluation() {
     
        // before(Function2) sees the raw arguments before conversion; unless both are Integers it
        // returns "#1" without calling action, so the (Integer) casts in the converters never see
        // "e".
        Compositor.CompositorDecorator<Void, Object, String> decorator1 = new Compositor.CompositorDecorator<>() {
            public Functions.Function2<Object, Object, String> before(Functions.Function2<Object, Object, String> action) {
                return (a, b) -> {
                  if (a instanceof Integer && b instanceof Integer) {
                      return action.apply(a, b);
                  }
                  return "#1";
                };
            }
        };

        Compositor.CompositorDecorator<Void, Object, String> decorator2 = new Compositor.CompositorDecorator<>() {
            // The generic before gets the builder instead; body() applied to the raw args runs
            // conversion and the bound body, matching decorator1's results.
            public AnyFunction<String> before(Compositor.CompositorBuilder<Object, String> function) {
                return (args) -> {
                    if (args.length == 2 && args[0] instanceof Integer && args[1] instanceof Integer) {
                        return function.body().apply(args);
                    }
                    return "#2";
                };
            }
        };
        
        Functions.Function2<Object, Object, String> function1 = Compositor.compose(decorator1)
                .withParam(value -> 10 * (Integer) value)
                .withParam(value -> 10 * (Integer) value)
                .bind((a, b) -> String.format("%s:%s", a, b))
                .function();
        
        Functions.Function2<Object, Object, String> function2 = Compositor.compose(decorator2)
                .withParam(value -> 10 * (Integer) value)
                .withParam(value -> 10 * (Integer) value)
                .bind((a, b) -> String.format("%s:%s", a, b))
                .function();

        Assert.assertEquals("50:60", function1.apply(5, 6));
        // 1 and 6 become 10 and 60 through the converters.
        Assert.assertEquals("10:60", function1.apply(1, 6));
        Assert.assertEquals("#1", function1.apply("e", "z"));

        Assert.assertEquals("50:60", function2.apply(5, 6));
        Assert.assertEquals("10:60", function2.apply(1, 6));
        Assert.assertEquals("#2", function2.apply("e", "z"));
    }
    
    /**
     * Immutable Number over a double, used as an atomic's fourth param; the integral views
     * truncate toward zero and toString uses String.valueOf, which prints 13 chars as "13.0".
     */
    @RequiredArgsConstructor
    private static final class AtomicDouble extends Number {
        
        private final double value;
        
        @Override
        public int intValue() {
            return (int) value;
        }

        @Override
        public long longValue() {
            return (long) value;
        }

        @Override
        public float floatValue() {
            return (float) value;
        }

        @Override
        public double doubleValue() {
            return value;
        }
        
        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
    
}
