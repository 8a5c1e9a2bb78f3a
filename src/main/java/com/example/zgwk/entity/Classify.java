package com.example.zgwk.entity;

import java.util.List;

/**
 * The category tree read from the assets file: top entries (Data), each with its first-level
 * types, each of those with its last-level types.
 */
public class Classify {

    private Tree data;

    public Tree getData() {
        return data;
    }

    public static class Tree {
        private List<Data> dataList;

        public List<Data> getDataList() {
            return dataList;
        }
    }

    public static class Data {
        private String name;
        private List<FirstType> list;

        public String getName() {
            return name;
        }

        public List<FirstType> getList() {
            return list;
        }

        public static class FirstType {
            private String name;
            private int id;
            private List<LastType> list;

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }

            public List<LastType> getList() {
                return list;
            }
        }
    }

    /** parentId is the id of the first-level type it belongs to. */
    public static class LastType {
        private String name;
        private String parentId;
        private String id;

        public String getName() {
            return name;
        }

        public String getParentId() {
            return parentId;
        }

        public String getId() {
            return id;
        }
    }
}
