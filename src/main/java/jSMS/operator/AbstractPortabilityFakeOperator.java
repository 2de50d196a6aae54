/*
 * Base for operators used for portability checks: isForPortability true and isOperator false put
 * them in OperatorManager's portability list but keep them out of the selectable combo.
 */
package jSMS.operator;

public abstract class AbstractPortabilityFakeOperator extends AbstractOperator {
    protected AbstractPortabilityFakeOperator(String name, String host, int port, boolean isSsl, int timeout, int numberOfCharacters, int versionNumber, String versionDate) {
        super(name, host, port, isSsl, timeout, numberOfCharacters, versionNumber, versionDate);
    }

    @Override
    protected String getLogoName() {
        return null;
    }

    @Override
    public boolean isForPortability() {
        return true;
    }

    @Override
    public boolean isOperator() {
        return false;
    }
}
