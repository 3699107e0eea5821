/*
 * Command-line tool that resolves a vault path to an object ID, then either prints that object's
 * children outside trash from one fast search ("list") or lists the child IDs and fetches each
 * child's attributes in parallel ("fetchattrs"). In the parallel mode the main thread submits one
 * AttrsFetcher per child to a shared pool and appends each future to a queue. A Printer task on
 * the same pool drains that queue. The _done flag, the _printed flag and the _workerDone lock
 * decide when the Printer stops and when the main thread stops waiting.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ListChildren {
    /**
     * Holds futures in submission order; the Printer reads from here and not from the completion
     * service, so output follows the order of listed OIDs, not the order in which fetches finish.
     */
    private static final BlockingQueue<Future<ObjectMeta[]>> queue = new LinkedBlockingQueue<Future<ObjectMeta[]>>();
    /**
     * The Printer and every fetcher share these 8 threads, so while the Printer runs at most 7
     * fetches proceed at once.
     */
    private static final ExecutorService _pool = Executors.newFixedThreadPool(8);
    private static final CompletionService<ObjectMeta[]> _ecs = new ExecutorCompletionService<ObjectMeta[]>(_pool);
    /**
     * Set by the main thread once every fetch is queued; volatile so the Printer thread sees the
     * change.
     */
    private static volatile boolean _done = false;
    /**
     * Used only as a monitor that guards _printed and carries the Printer's notify.
     */
    private static Object _workerDone = new byte[0];
    private static boolean _printed = false;

    public static void main(String[] args) throws Exception {
        File vaultFile = VaultFileLoader.findVaultFileInCurrentDir();
        Vault v = ToolsUtils.createVault(vaultFile);

        Config cfg = new Config();
        parseAgrs(args, cfg);


        try {
            // Without --cmd the usage text is printed and the process exits with status 0.
            if (cfg.cmd == null) {
                usage();
            } else {
                execute(v, cfg);
            }
        } finally {
            // Threads from Executors.newFixedThreadPool are non-daemon, so without this shutdown
            // the JVM would keep running after main returns.
            _pool.shutdown();
        }
    }

    private static void execute(Vault v, Config cfg) throws IOException, InterruptedException {
        if (cfg.cmd.equals("list")) {
            String path = cfg.path;

            long start = System.currentTimeMillis();
            FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);
            // Throws for a path not starting with '/', a segment not found, or a segment name
            // matched twice; an empty path or "/" gives the root OID "".
            String parentOID = fsu.resolvePathToOID(path);

            long now1 = System.currentTimeMillis();
            if (parentOID == null) {
                exit("Cannot find OID for given path: " + path);
            }

            System.out.println("Children of: " + path +  " (OID: " + parentOID + ")");

            FastSearchUtils.FastSearchResult[] res = fsu.findChildren(parentOID, false);

            long now2 = System.currentTimeMillis();
            // Covers both path resolution and the child search; the two parts are printed
            // separately below.
            long took = now2 - start;

            for (FastSearchUtils.FastSearchResult r : res) {
                System.out.println(r);
            }

            System.out.println("Found children: " + res.length);
            System.out.println("Took [ms]: " + took + ", pathResolve: " + (now1-start) + " [ms], fastsearch children list: "
                                       + (now2-now1) + " [ms]");

        } else if(cfg.cmd.equals("fetchattrs")) {
            String path = cfg.path;

            FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);
            long s1 = System.currentTimeMillis();
            String parentOID = fsu.resolvePathToOID(path);

            long t1 = System.currentTimeMillis()-s1;

            if(parentOID == null) {
                exit("Cannot find OID for given path: " + path);
            }

            System.out.println("Children of: " + path +  " (OID: " + parentOID + ")");

            long s2 = System.currentTimeMillis();
            // Returns bare OIDs only; the attributes are fetched per object by the tasks submitted
            // below.
            String[] res = fsu.listChildren(parentOID, false);
            long t2 = System.currentTimeMillis()-s2;

            System.out.println("Listed: " + res.length + " children, resolve took [ms]: " + t1 + ", search in [ms]: " + t2);

            Printer w = new Printer();
            // Started before any future is queued; its 10-second poll gives the loop below time to
            // add the first entry.
            _pool.execute(w);

            for(String oid : res) {
                Future<ObjectMeta[]> f = _ecs.submit(new AttrsFetcher(v, oid));
                queue.add(f);
            }

            // Set only after the loop, so the Printer cannot see an empty queue with _done true
            // while OIDs remain to be submitted.
            _done = true;

            // wait for the printer to finish, at most 30 seconds
            synchronized (_workerDone) {
                // Checking _printed under the lock covers a Printer that finished and notified
                // before this point; without it the wait would last the full 30 seconds.
                if (!_printed) {
                    // Returns on the Printer's notify or after 30 seconds, whichever comes first;
                    // main then shuts the pool down, which still lets submitted tasks finish.
                    _workerDone.wait(30_000);
                }
            }

        } else {
            usage();
        }
    }

    private static class Printer implements Runnable {

        @Override
        public void run() {
            try {
                StringBuilder sb = new StringBuilder(4096);
                for(;;) {
                    // Returns null after 10 seconds with nothing queued, which ends the Printer
                    // even if _done is still false.
                    Future<ObjectMeta[]> f = queue.poll(10, TimeUnit.SECONDS);
                    if (f == null) break;

                    // Blocks until this fetch finishes; an ExecutionException from a failed fetch
                    // jumps to the catch below and ends printing for all remaining entries.
                    ObjectMeta[] meta = f.get();
                    sb.setLength(0);
                    // Only the first element of the returned array is printed.
                    sb.append("OID: ").append(meta[0].oid).append(", tookMs: " + meta[0].tookMs).append(" with attrs: ");
                    TreeMap<String, Attribute> attrs = meta[0].attrs;
                    for(Map.Entry<String, Attribute> entry : attrs.entrySet()) {
                        String key = entry.getKey();
                        Attribute value = entry.getValue();
                        Object v = value.getValue();

                        sb.append(key).append("=").append(v).append(", ");
                    }

                    System.out.println(sb.toString());

                    // non-blocking peek
                    Future<ObjectMeta[]> next = queue.peek();
                    // Once every future is queued and none is left, the loop ends at once instead
                    // of waiting out the 10-second poll.
                    if(next == null && _done) {
                        break; //queue is empty and we read all
                    }
                }

            } catch (InterruptedException e) {
                System.out.println("Interrupted");
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including interruption and a failed fetch, so a waiting
                // main thread is released.
                synchronized (_workerDone) {
                    _printed = true;
                    _workerDone.notifyAll();
                }
            }

        }
    }

    private static void usage() {
        System.out.println("Usage:");
        System.out.println("    --cmd=(list,fetchattrs) --path=/path/in/vault [--querypagesize=1000]");

        System.exit(0);
    }

    private static void exit(String msg) {
        System.out.println("Error:" + msg);
        System.exit(1);
    }

    private static void parseAgrs(String[] args, Config cfg) {
        // Arguments matching no prefix are ignored without error.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--cmd=")) {
                String val = args[i].substring("--cmd=".length());

                cfg.cmd = val;
            } else if (args[i].startsWith("--querypagesize=")) {
                String val = args[i].substring("--querypagesize=".length());
                cfg.queryPageSize = Integer.parseInt(val);
            } else if (args[i].startsWith("--path=")) {
                String val = args[i].substring("--path=".length());
                cfg.path = val;
            } else if (args[i].startsWith("--oidonly=")) {
                String val = args[i].substring("--oidonly=".length());
                cfg.oidOnly = Boolean.parseBoolean(val);
            }
        }

        // Example: a missing --querypagesize leaves 0 here, which becomes 1000.
        if (cfg.queryPageSize <= 0) {
            System.out.println("Using default query page size: 1000");
            cfg.queryPageSize = 1000;
        }

        if(cfg.oidOnly) {
            System.out.println("Executing search with no fast search attributes queried");
        }
    }

    private static class Config {
        String cmd;
        String path;
        int queryPageSize;

        boolean oidOnly;
    }

}
