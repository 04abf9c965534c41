package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * <H1>Overview</H1>
 * <p>
 * Collection of utilities in respect to the manipulation of Objects and their
 * type-related actions (such as handling generic type variables, casting, etc.)
 * </p>
 * 
 */
public enum PDGenerics {
UTIL;
private final static PDLoggerJhost logger = PDLoggerJhost.get(PDGenerics.class);
/**
 * <br>
 * <p>
 * Utility method that allows one to cast an Object of whose type C is not
 * required, in respect to the type of argument that they provide
 * </p>
 * 
 * @requires o must be a non-null {@link Object}.
 * @param <T>
 *            The type variable that the returned value will be set to, deduced
 *            from the {@link Class#cast(Object)} signature of c.
 * @param o
 *            The {@link Object} to cast into type C.
 * @param c
 *            The {@link Class} of type C that o is to be cast into.
 * @return The type-specific o that was casted into type C, or null if the
 *         cast failed.
 * @throws {@link NullPointerException}
 *             Thrown if either o or c are null.
 */
static public <T> T cast(Object o, Class<T> c) throws NullPointerException {
    Objects.requireNonNull(o, "Must specify a non-null object."); //$NON-NLS-1$
    Objects.requireNonNull(c, "Must specify a non-null class."); //$NON-NLS-1$
    // o is known to be non-null at this point, so a null return always means the cast failed. A
    // failed cast is logged, not thrown.
    try {
        return c.cast(o);
    } catch (ClassCastException e) {
        // Formats o itself, so its toString runs while this warning is built.
        logger.warn(MessageFormat.format("Could not cast {0} class: {1} to {2}", o, o.getClass(), c)); //$NON-NLS-1$
        return null;
    }
}

/**
 * <br>
 * <p>
 * Performs a 'safe' casting of an object into the indicated type only if
 * objectToCast is already of this type; Nothing will happen if objectToCast is
 * null or is not of this type, as the cast is guarded by the
 * {@link Class#isInstance(Object)} condition.
 * </p>
 * 
 * @examFine Example usage of the method 'castIfInstanceOf' that can be used by
 *           PDLoggerJhost Example: The snippet below shows how it is possible to
 *           cast both {@link Boolean} and generic {@link Object}s safely, to
 *           deduce the resulting types and casting objectToCast in a clean and
 *           concise manner.
 *           <p>
 * 
 *           <pre>
 * <code>
	Boolean enableAutoFlush;
	Logger logger;
	Object[] jhostSharedArr = new Object[] {null,null};
	
	// Cast the first Obect
	enableAutoFlush = PDGenerics.castIfInstanceOf(jhostSharedArr[0], Boolean.class);
	
	// Cast the second Object
	logger= PDGenerics.castIfInstanceOf(jhostSharedArr[1], Logger.class);

 * </code>
 * </pre>
 * 
 *           </p>
 * @param objectToCast
 *            The object to cast
 * @param expectedType
 *            The expected type of objectToCast
 * @return The same thing as objectToCast, just type-casted, or null.
 * @throws ClassCastException
 *             Declared by {@link Class#cast(Object)}.
 * 
 */
public static <T, V> T castIfInstanceOf(V objectToCast, Class<T> expectedType) throws ClassCastException {
    // Null inputs and non-instances both give null without throwing or logging. The isInstance
    // check means the cast below never fails.
    if (expectedType != null && objectToCast != null)
        if (expectedType.isInstance(objectToCast))
            return expectedType.cast(objectToCast);

    return null;
}
}
