// Stand-in for an ad-status entry of the maker's cross-promotion ad service (real names unknown): a() is the status.
package com.a.a;

public class a_2 {
    private final String status;

    public a_2(String status) {
        this.status = status;
    }

    public String a() {
        return status;
    }
}
