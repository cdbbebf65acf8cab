/*
 * Carries one object of any type, which getValue returns unchanged.
 */
package app.remote;

public class ResultHolder{
    private Object value;

    public ResultHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

}
