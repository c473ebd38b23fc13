/*
 * Carries data as a list of Banner records. Each has a title, an image URL, a link and intro text,
 * all plain strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class CommonIndexEntity extends BaseEntity {
    public static class Banner {
        public String title;
        public String imgUrl;
        public String href;
        public String intro;
        public Banner() {

        }
    }
    public List<Banner> data;
    public CommonIndexEntity() {
       super();
    }
}
