// Stand-in for the platform's validation error levels.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
