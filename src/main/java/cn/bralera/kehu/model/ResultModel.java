/*
 * Holds a single data string from a server reply, with no setter.
 */
package cn.bralera.kehu.model;

public class ResultModel {

    private String data;

    public String getData() {
        return data;
    }
}
