/*
 * Object-to-object mapping contract that also redeclares equals with a nullable parameter.
 */
package text.matching;

import javax.annotation.CheckForNull;

public interface Function {
    Object apply(Object input);

    @Override
    boolean equals(@CheckForNull Object object);
}
