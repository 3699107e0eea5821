package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search helper over a Vault. Filters are ANDed as simple terms, and each attribute to return is
 * requested by adding a "__mxs__rtn_attr" term to the same AND. Each hit comes back as text and is
 * parsed into a FastSearchResult.
 */
public class FastSearchUtils {

    private final Vault _vault;

    private final int _searchPageSize;
    private final boolean _oidOnly;

    public FastSearchUtils(Vault vault, int searchPageSize) {
        this(vault, searchPageSize, false);
    }

    /**
     * When oidOnly is true, findWithAttributes, findChildren and findChildrenWithCompleteMxfsAttrs
     * request no return attributes, so their results carry only an OID and getAttrs() is null.
     */
    public FastSearchUtils(Vault vault, int searchPageSize, boolean oidOnly) {
        this._searchPageSize = searchPageSize;
        this._oidOnly = oidOnly;

        // A null vault throws NullPointerException, so no instance is ever built without a vault.
        if(vault == null) {
            throw new NullPointerException("Illegal argument. The argument cannot be null: vault");
        }

        _vault = vault;
    }

    /** Resolve object path in Cos to OID. If path is not specified then OID will be represent ROOT of Cos (OID: "") */
    String resolvePathToOID(String path) throws IOException {
        // null, "" and "/" all resolve to the root, whose OID is "".
        if(path == null || path.isEmpty() || path.equals("/")) {
            return ""; // ROOT has empty OID
        }

        if(!path.startsWith("/")) {
            throw new RuntimeException("Path should be empty or start with '/' but was: " + path);
        }

        // Example: "/a/b" splits into ["", "a", "b"], so index 0 is the empty root part and the
        // loop looks up "a", then "b". Trailing slashes produce no extra entries.
        String[] split = path.split("/"); // there should always be at least one entry in "split" since the above two checks
        String parent = ""; // root has empty OID
        // Runs one search per path segment and lists only children that are not in trash. A path
        // that passes through a trashed folder therefore fails with "Could not find path".
        for(int i = 1; i < split.length; i++) {
            // if path it not "/" or "" then it must start with "/" and split will have 2 or more elements, we start with second element
            FastSearchResult[] children = searchFast(new Attribute[]{new Attribute("MXFS_PARENTOID", parent), new Attribute("MXFS_INTRASH", false)}, "MXFS_FILENAME");
            String lookName = split[i];

            FastSearchResult found = null;
            for(FastSearchResult r : children) {
                String name = r.getValue("MXFS_FILENAME");
                if(lookName.equals(name)) {
                    // Two non-trashed children with the same name make the path ambiguous, so this
                    // throws rather than picking one.
                    if (found != null) {
                        throw new IllegalStateException("Could not uniquely determine path: " + path + " (duplicates found). You should probably start at parent folder");
                    }
                    found = r;
                }
            }

            // A missing segment throws; it is not reported as null.
            if(found == null) {
                throw new RuntimeException("Could not find path: " + path);
            }

            parent = found.oid; // set OID of found object as new parent
        }

        return parent; // this will be OID of last element of "path"
    }

    /** List object IDs of given parent object (all children) */
    String[] listChildren(String parentOID, boolean includeInTrash)
            throws IOException {
        // Returns OIDs only, with no return attributes requested. Order follows the set returned
        // by searchObjects.
        List<SearchTerm> list = new LinkedList<SearchTerm>();
        list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_PARENTOID", parentOID)));

        if(!includeInTrash) {
            list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_INTRASH", false))); // do not include trash
        }

        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);
        SearchTerm term = SearchTerm.createANDTerm(terms);

        Set<String> set = _vault.searchObjects(term, _searchPageSize);
        return set.toArray(new String[set.size()]);
    }


    /**
     * No MXFS_INTRASH term is added here, so trashed children are included.
     */
    public FastSearchResult[] findWithParentAndReturnAttr(String parentOID, String... keys) throws IOException {
        Attribute a = new Attribute("MXFS_PARENTOID", parentOID);

        SearchTerm searchTerm = buildFinalSearchTerm(new Attribute[]{a}, keys);

        return searchAndParse(searchTerm);
    }

    public FastSearchResult[] searchFast(Attribute[] attrs, String... keys) throws IOException {
        SearchTerm searchTerm = buildFinalSearchTerm(attrs, keys);

        return searchAndParse(searchTerm);
    }

    private static SearchTerm[] buildTerms(Attribute[] attrs) {
        List<SearchTerm> list = new LinkedList<SearchTerm>();
        for(Attribute a : attrs) {
            SearchTerm st = SearchTerm.createSimpleTerm(a);
            list.add(st);
        }

        return list.toArray(new SearchTerm[list.size()]);
    }

    private static SearchTerm buildFinalSearchTerm(Attribute[] attrs, String... keys) {
        SearchTerm[] terms = buildTerms(attrs);

        return buildFinalSearchTerm(terms, keys);
    }

    /**
     * Example: two filter terms plus keys {"MXFS_FILENAME"} give one AND of three terms. With no
     * keys, only the filters remain.
     */
    private static SearchTerm buildFinalSearchTerm(SearchTerm[] terms, String...keys) {
        // build final term
        List<SearchTerm> list = new LinkedList<SearchTerm>();
        Collections.addAll(list, terms);

        // add return attrs
        for(String k : keys) {
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", k));
        }

        SearchTerm[] ta = list.toArray(new SearchTerm[list.size()]);
        SearchTerm searchTerm = SearchTerm.createANDTerm(ta);

        return searchTerm;
    }

    /**
     * With no attributes and oidOnly true, the AND gets an empty array.
     */
    public FastSearchResult[] findWithAttributes(Attribute... attrs) throws IOException {
        List<SearchTerm> list = new LinkedList<SearchTerm>();
        for(Attribute a  : attrs) {
            list.add(SearchTerm.createSimpleTerm(a));
        }

        // return normal basic set of attrs
        if(!_oidOnly) {
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_FILENAME"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CATEGORY"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__creationTime"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__length"));
        }

        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);

        SearchTerm term = SearchTerm.createANDTerm(terms);

        return searchAndParse(term);
    }

    public FastSearchResult[] findChildren(String parentOID, boolean includeInTrash)
            throws IOException {    // add return attr MXFS_FILENAME
        List<SearchTerm> list = new LinkedList<SearchTerm>();
        list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_PARENTOID", parentOID)));

        if(!includeInTrash) {
            list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_INTRASH", false))); // do not include trash
        }

        if(!_oidOnly) {
            // return normal basic set of attrs
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_FILENAME"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CATEGORY"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__creationTime"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__length"));
        }

        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);

        SearchTerm term = SearchTerm.createANDTerm(terms);

        return searchAndParse(term);
    }

    /**
     * The extra MXFS_* keys may be absent on an object. getValue then returns null for them.
     */
    public FastSearchResult[] findChildrenWithCompleteMxfsAttrs(String parentOID, boolean includeInTrash)
            throws IOException {    // add return attr MXFS_FILENAME
        List<SearchTerm> list = new LinkedList<SearchTerm>();
        list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_PARENTOID", parentOID)));

        if(!includeInTrash) {
            list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_INTRASH", false))); // do not include trash
        }

        if(!_oidOnly) {
            // return normal basic set of attrs
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_FILENAME"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CATEGORY"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_LINK_SRC")); //optional, null if N/A
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_TIMESTAMP")); //optional, null if N/A
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CREATION_TIME")); //optional, null if N/A
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_MODIFICATION_TIME")); //optional, null if N/A
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_ACCESS_TIME")); //optional, null if N/A

            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__creationTime"));
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__length"));

            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__online"));
        }

        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);

        SearchTerm term = SearchTerm.createANDTerm(terms);

        return searchAndParse(term);
    }

    /**
     * Null result strings parse to null and are skipped, so the array holds only real hits.
     */
    private FastSearchResult[] searchAndParse(SearchTerm term) throws IOException {
        Set<String> set = _vault.searchObjects(term, _searchPageSize);
        List<FastSearchResult> res = new LinkedList<FastSearchResult>();
        for(String s : set) {
            FastSearchResult r = parse(s);
            // in case of null attrs there was no objects found
            if(r != null) {
                res.add(r);
            }
        }

        return res.toArray(new FastSearchResult[res.size()]);
    }


    /**
     * Example: "/a/b/" becomes "/a/b", then "/a", which is resolved. "/a" becomes "", which is the
     * root. The path must be non-null and contain '/'. Without one, lastIndexOf gives -1 and
     * substring throws.
     */
    public String findOidOfParent(String path) throws IOException {
        if(path.equals("/")) {
            return ""; // oid of root
        }

        if(path.endsWith("/")) { // drop it
            path = path.substring(0, path.length()-1);
        }

        int index = path.lastIndexOf("/");

        path = path.substring(0, index); // drop last part

        // resolve path of parent to OID
        String parentOID = resolvePathToOID(path);

        return parentOID;
    }

    public void getBasicAttrs(String objectId) {
        throw new RuntimeException("Not implempented yet");
    }


    /**
     * Parses a single search result: the first line is the OID,
     * each following line is a key=value attribute.
     * */
    static FastSearchResult parse(String text) {
        FastSearchResult oinfo = null;
        if(text == null) { return oinfo; }
        // String.split drops trailing empty lines. An empty text still yields one entry, giving a
        // result whose OID is "".
        String[] attrs = text.split("\n"); // each line is a new attr
        for(int i = 0; i < attrs.length; i++) {
            if(i == 0) {
                // first line is always OID
                oinfo = new FastSearchResult(attrs[0]);
            } else {
                // remaining lines are key=value attrs
                int index = attrs[i].indexOf("=");
                if(index != -1) {
                    String key = attrs[i].substring(0, index);
                    String value = attrs[i].substring(index + 1);
                    oinfo.put(key, value);
                }
            }
        }
        return oinfo;
    }

    /**
     * The attribute map is created lazily on the first put, so getAttrs() returns null for
     * OID-only results. Otherwise it returns the live map.
     */
    public static class FastSearchResult {
        private final String oid;

        private Map<String, String> attrsMap;

        FastSearchResult(String oid) {
            this.oid = oid;
        }


        public String getOid() {
            return oid;
        }

        String getValue(String key) {
            if (attrsMap == null) {
                return null;
            }

            return attrsMap.get(key);
        }

        void put(String key, String value) {
            if (attrsMap == null) {
                attrsMap = new HashMap<String, String>();
            }
            attrsMap.put(key, value);

        }

        public Map<String, String> getAttrs() {
            return attrsMap;
        }

        @Override
        public String toString() {
            if(attrsMap == null) {
                return "oid=" + oid;
            } else {
                return "oid=" + oid + ", attrs: " + attrsMap.toString();
            }
        }
    }


}
