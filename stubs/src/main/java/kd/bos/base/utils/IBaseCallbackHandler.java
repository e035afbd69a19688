// Stand-in for the platform's IBaseCallbackHandler: a call-back handed values by the code that calls it.
package kd.bos.base.utils;

@FunctionalInterface
public interface IBaseCallbackHandler {

    Object handle(Object... params);
}
