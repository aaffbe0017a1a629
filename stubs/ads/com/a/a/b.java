// Stand-in for an ad of the maker's cross-promotion ad service (real names unknown): id, name, package, description,
// icon image name and banner image name, read by a() to f().
package com.a.a;

public class b {
    private final String id, name, packageName, description, icon, banner;

    public b(String id, String name, String packageName, String description, String icon, String banner) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.description = description;
        this.icon = icon;
        this.banner = banner;
    }

    public String a() {
        return id;
    }

    public String b() {
        return name;
    }

    public String c() {
        return packageName;
    }

    public String d() {
        return description;
    }

    public String e() {
        return icon;
    }

    public String f() {
        return banner;
    }
}
