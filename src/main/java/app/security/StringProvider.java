/*
 * Supplies the string returned by SecurityPlugin.getProviderValue.
 */
package app.security;

public interface StringProvider {
    String provideValue();
}
