// Stand-in for an ad-item type of the maker's cross-promotion ad service (real names unknown); no member is called.
package com.a.a;

public class e {
}
