/*
 * Stand-in for the MatrixStore server (a cluster product that cannot be had here): its own security guard and
 * worker in one process, memory only, serving the procedures the client calls, over plain Remote Tea TCP.
 */
package stubs.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.Helix;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcSecureTcpClient;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;
import org.acplt.oncrpc.XdrInt;
import org.acplt.oncrpc.server.OncRpcCallInformation;
import org.acplt.oncrpc.server.OncRpcDispatchable;
import org.acplt.oncrpc.server.OncRpcServerStub;
import org.acplt.oncrpc.server.OncRpcServerTransport;
import org.acplt.oncrpc.server.OncRpcServerTransportRegistrationInfo;
import org.acplt.oncrpc.server.OncRpcTcpServerTransport;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.stubs.*;
import com.om.mxs.client.utils.StringUtils;

/** Serves program {@code mxsrpc.MXSRPCPROGRAM} (versions 2, 3, 4) on 127.0.0.1; see {@link #main}. */
public class MxsServer extends OncRpcServerStub implements OncRpcDispatchable {
	private static final Logger _logger = Logger.getLogger(MxsServer.class.getName());
	private static final String MXS = "__mxs__", ONLINE = "__mxs__online", RTN_ATTR = "__mxs__rtn_attr";
	private static final String AUDIT_SEARCH = "__mxs__audit-search";
	private static final long QUOTA = 1L << 40;
	private static final String ALL_CAPS = "operation.write=yes;operation.read=yes;operation.readmetadata=yes;"
			+ "operation.readwrite=yes;operation.delete=yes;operation.deleteforcefully=yes;operation.update=yes;"
			+ "operation.search=yes;operation.monitoring=yes;operation.makeoffline=yes;operation.makeonline=yes;"
			+ "operation.makeonlinebg=yes;operation.writelinked=yes";

	private final String _vault, _user, _caps, _address;
	private final SecureHandshake _secure;
	private final byte[] _password;
	private final Map<String, String> _allowed;
	private final int _port;
	private final SecureRandom _random = new SecureRandom();
	/** Guards everything below; taken once a call's arguments are read, released before the reply. */
	private final ReentrantLock _lock = new ReentrantLock();
	private final Set<ByteBuffer> _cookies = new HashSet<ByteBuffer>();
	private final Map<String, Obj> _objects = new LinkedHashMap<String, Obj>();
	private final Map<Long, Tx> _txs = new HashMap<Long, Tx>();
	private final List<Map<String, Object>> _audits = new ArrayList<Map<String, Object>>();
	private long _lastTx;

	/** Starts serving at once; port 0 picks a free port, caps null allows every operation. */
	public MxsServer(int port, String cluster, String vault, String user, String password, String caps)
			throws OncRpcException, IOException {
		_vault = vault;
		_user = user;
		_password = password.getBytes();
		_caps = caps != null ? caps : ALL_CAPS;
		_allowed = StringUtils.parseKeyValues(_caps, ";");
		int p = mxsrpc.MXSRPCPROGRAM;
		OncRpcServerTransportRegistrationInfo[] info = { new OncRpcServerTransportRegistrationInfo(p, mxsrpc.MXSRPCVERSION),
				new OncRpcServerTransportRegistrationInfo(p, mxsrpc.MXSRPCVERSION_V3),
				new OncRpcServerTransportRegistrationInfo(p, mxsrpc.MXSRPCVERSION_V4) };
		transports = new OncRpcServerTransport[] {
				new OncRpcTcpServerTransport(this, InetAddress.getByName("127.0.0.1"), port, info, 65536) };
		_port = transports[0].getPort();
		_address = "127.0.0.1:" + _port;
		_secure = new SecureHandshake(cluster, _address);
		Thread t = new Thread(() -> run(transports), "MxsServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return _port;
	}

	public void stop() {
		stopRpcProcessing();
		close(transports);
	}

	/** {@code --port N --cluster ID --vault ID --user NAME --password PW --caps "key=yes|no;..."} */
	public static void main(String[] args) throws Exception {
		List<String> known = Arrays.asList("--port", "--cluster", "--vault", "--user", "--password", "--caps");
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i < args.length; i += 2) {
			if (i + 1 == args.length || !known.contains(args[i])) {
				System.err.println("usage: MxsServer [--port N] [--cluster ID] [--vault ID] [--user NAME]"
						+ " [--password PW] [--caps \"operation.write=yes;operation.read=no;...\"]");
				System.exit(2);
			}
			o.put(args[i], args[i + 1]);
		}
		MxsServer s = new MxsServer(Integer.parseInt(o.getOrDefault("--port", "0")), o.getOrDefault("--cluster",
				"cluster1"), o.getOrDefault("--vault", "vault1"), o.getOrDefault("--user", "admin"),
				o.getOrDefault("--password", "admin"), o.get("--caps"));
		System.out.println("listening on " + s._address);
		new CountDownLatch(1).await();
	}

	public void dispatchOncRpcCall(OncRpcCallInformation call, int program, int version, int procedure)
			throws OncRpcException, IOException {
		call.getXdrDecodingStream().setCharacterEncoding("UTF-8");
		call.getXdrEncodingStream().setCharacterEncoding("UTF-8");
		if (procedure == OncRpcSecureTcpClient.HELLO || procedure == OncRpcSecureTcpClient.AUTH) {
			_secure.dispatch(call, procedure);
			return;
		}
		XdrAble result;
		try {
			result = handle(call, version, procedure);
		} catch (Err e) {
			result = failure(procedure, e._code);
		} catch (RuntimeException e) {
			_logger.log(Level.WARNING, "procedure " + procedure + " failed", e);
			result = failure(procedure, MxsErrors.MXSERR_UNKNOWN);
		} finally {
			if (_lock.isHeldByCurrentThread()) {
				_lock.unlock();
			}
		}
		if (result == null) {
			call.failProcedureUnavailable();
		} else {
			call.reply(result);
		}
	}

	/** Reads the arguments back to back, then takes the store lock. */
	private void args(OncRpcCallInformation call, final XdrAble... args) throws OncRpcException, IOException {
		call.retrieveCall(new XdrAble() {
			public void xdrEncode(XdrEncodingStream xdr) {
			}

			public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
				for (XdrAble a : args) {
					a.xdrDecode(xdr);
				}
			}
		});
		_lock.lock();
	}

	/** The answer to one call, null for an unknown procedure or version. */
	private XdrAble handle(OncRpcCallInformation call, int version, int proc) throws OncRpcException, IOException, Err {
		if (version != (proc == mxsrpc.rpcGetMetadataList_3 || proc == mxsrpc.rpcOpenInModeExt_3 || proc == mxsrpc.rpcAddMetadataList_3
				? mxsrpc.MXSRPCVERSION_V3 : proc == mxsrpc.rpcTriggerDestubbing_4 || proc == mxsrpc.rpcDeleteObjectForcefully_4
				? mxsrpc.MXSRPCVERSION_V4 : mxsrpc.MXSRPCVERSION)) {
			return null;
		}
		mxsString s = new mxsString();
		mxsBytes b = new mxsBytes(), auth = new mxsBytes();
		mxsInt64 tx = new mxsInt64(), n = new mxsInt64();
		mxsUInt32 u = new mxsUInt32();
		mxsMetadataListV2 ml = new mxsMetadataListV2();
		byte[][] next = new byte[1][];
		switch (proc) {
		case mxsrpc.rpcPing_2: {
			XdrInt i = new XdrInt();
			call.retrieveCall(i);
			return i;
		}
		case mxsrpc.rpcGetWorkPermit_2: {
			mxsString user = new mxsString(), op = new mxsString();
			mxsTarget t = new mxsTarget();
			args(call, s, user, t, op);
			String id = t.value.targets.length > 0 ? t.value.targets[0].value : "";
			if (!s.value.equals(_vault)) {
				throw new Err(MxsErrors.MXSERR_INVALIDVAULT);
			}
			if (!user.value.equals(_user)) {
				throw new Err(MxsErrors.MXSERR_INVALIDUSER);
			}
			if (!id.equals(Constants.VAULT_PARAMS_OBJECT_ID) && !"yes".equals(_allowed.get(op.value))) {
				throw new Err(MxsErrors.MXSERR_OPERATIONNOTALLOWED);
			}
			if (t.value.type == mxsTargetType.OBJECT && !id.isEmpty() && !id.equals(Constants.VAULT_PARAMS_OBJECT_ID)) {
				obj(id);
			}
			byte[] cookie = new byte[16];
			_random.nextBytes(cookie);
			_cookies.add(ByteBuffer.wrap(cookie));
			return permit(cookie, 0);
		}
		case mxsrpc.rpcWrite_2: {
			args(call, tx, b, auth);
			Tx t = tx(tx, auth);
			t.obj.write(t.pos, b.value);
			t.pos += b.value.length;
			return written(b.value.length, 0);
		}
		case mxsrpc.rpcOpenRead_2:
			args(call, s, n, u, auth);
			auth(auth);
			return txId(open(obj(s.value), Constants.OPEN_RAO_R, n.value, false), 0);
		case mxsrpc.rpcRead_2: {
			args(call, tx, u, auth);
			Tx t = tx(tx, auth);
			byte[] d = t.obj.read(t.pos, u.value);
			t.pos += d.length;
			return bytes(d, t.pos >= t.obj.len ? MxsErrors.MXSERR_EOF : 0);
		}
		case mxsrpc.rpcCloseRead_2:
		case mxsrpc.rpcCancelStream_2: // 0 even for an ended transaction
			args(call, tx, auth);
			auth(auth);
			_txs.remove(tx.value);
			return ec(0);
		case mxsrpc.rpcDeleteObject_2:
		case mxsrpc.rpcDeleteObjectForcefully_4: {
			args(call, s, auth);
			auth(auth);
			Obj o = obj(s.value);
			o.dead = true;
			o.setLength(0);
			o.attrs.clear();
			return ec(0);
		}
		case mxsrpc.rpcRemoveMetadata_2:
			args(call, s, b, auth);
			auth(auth);
			if (obj(s.value).attrs.remove(utf8(b.value)) == null) {
				throw new Err(MxsErrors.MXSERR_INVALIDATTRIBUTE);
			}
			return ec(0);
		case mxsrpc.rpcGetMetadataValue_2:
			args(call, s, b, auth);
			auth(auth);
			return bytes(value(s.value, utf8(b.value)), 0);
		case mxsrpc.rpcGetMetadataList_3:
			args(call, s, b, u, auth);
			auth(auth);
			return metadata(page(new ArrayList<attributeV2>(obj(s.value).attrs.values()), b, u.value, next), next[0], 0);
		case mxsrpc.rpcSearch_2: {
			mxsSearchTerm t = new mxsSearchTerm();
			args(call, t, b, u, auth);
			auth(auth);
			return ids(page(search(t.value), b, u.value, next), next[0], 0);
		}
		case mxsrpc.rpcAWriteStatus_2: { // a and b (both 0) are read into n and not used
			args(call, tx, n, n, auth);
			return status(tx.value, tx(tx, auth).error);
		}
		case mxsrpc.rpcOpenInModeExt_3: {
			args(call, s, n, ml, new mxsCapabilityList(), u, auth);
			auth(auth);
			int mode = u.value;
			if (mode < Constants.OPEN_WRITE_CREATE || mode > Constants.OPEN_WRITE_CREATE_LINKED) {
				throw new Err(MxsErrors.MXSERR_INVALIDPARAMETER);
			}
			boolean create = mode == Constants.OPEN_WRITE_CREATE || mode == Constants.OPEN_WRITE_CREATE_LINKED
					|| mode == Constants.OPEN_RAO_RW && s.value.isEmpty();
			Obj o = create ? new Obj(s.value.isEmpty() ? UUID.randomUUID() + "-1" : s.value) : obj(s.value);
			for (mxsAttributeV2 a : ml.value) {
				o.put(a.value);
			}
			if (mode == Constants.OPEN_WRITE_TRUNCATE) {
				o.setLength(n.value);
			}
			if (mode == Constants.OPEN_MAKE_OFFLINE) {
				o.sys(ONLINE, new byte[] { 0 });
			}
			return txInfo(mode == Constants.OPEN_WRITE_TRUNCATE || mode == Constants.OPEN_MAKE_OFFLINE ? ++_lastTx
					: open(o, mode, n.value, create), 0);
		}
		case mxsrpc.rpcCloseWithDigest_2: { // the digest is not checked
			args(call, tx, b, auth);
			Tx t = tx(tx, auth);
			_txs.remove(tx.value);
			if (t.error != 0) {
				throw new Err(t.error);
			}
			if (t.created) {
				_objects.put(t.obj.id, t.obj);
			}
			if (t.mode == Constants.OPEN_MAKE_ONLINE) {
				t.obj.sys(ONLINE, new byte[] { 1 });
			}
			return str("oid=" + t.obj.id, 0);
		}
		case mxsrpc.rpcARaoWrite_2: { // offset -1 is the current position
			args(call, tx, n, b, auth);
			Tx t = tx(tx, auth);
			long pos = n.value < 0 ? t.pos : n.value;
			t.obj.write(pos, b.value);
			t.pos = pos + b.value.length;
			return ec(0);
		}
		case mxsrpc.rpcTruncate_2:
			args(call, tx, n, auth);
			tx(tx, auth).obj.setLength(n.value);
			return ec(0);
		case mxsrpc.rpcAddMetadataList_3: // an upsert per key, or one audit entry
			args(call, s, ml, auth);
			auth(auth);
			if (s.value.equals(Constants.MXS_USER_AUDIT)) {
				Map<String, Object> e = new LinkedHashMap<String, Object>();
				for (mxsAttributeV2 a : ml.value) {
					e.put(utf8(a.value.key.value), decode(utf8(a.value.key.value), a.value.value.value));
				}
				e.put("__mxs__time", System.currentTimeMillis());
				e.put("__mxs__vaultid", _vault);
				e.put("__mxs__actorname", _user);
				e.put("__mxs__longid", (long) _audits.size() + 1);
				_audits.add(e);
			} else {
				Obj o = obj(s.value);
				for (mxsAttributeV2 a : ml.value) {
					o.put(a.value);
				}
			}
			return ec(0);
		case mxsrpc.rpcARaoRead_2: {
			args(call, tx, n, u, auth);
			Tx t = tx(tx, auth);
			return packet(t.obj.read(n.value, u.value), n.value + u.value >= t.obj.len ? MxsErrors.MXSERR_EOF : 0);
		}
		case mxsrpc.rpcTriggerDestubbing_4:
			args(call, s, auth);
			auth(auth);
			obj(s.value).sys(ONLINE, new byte[] { 1 });
			return async(0);
		default:
			return null;
		}
	}

	/** The answer of a procedure that failed with the given error code. */
	private XdrAble failure(int proc, int e) {
		switch (proc) {
		case mxsrpc.rpcGetWorkPermit_2:
			return permit(new byte[0], e);
		case mxsrpc.rpcWrite_2:
			return written(0, e);
		case mxsrpc.rpcOpenRead_2:
			return txId(0, e);
		case mxsrpc.rpcRead_2:
		case mxsrpc.rpcGetMetadataValue_2:
			return bytes(new byte[0], e);
		case mxsrpc.rpcGetMetadataList_3:
			return metadata(new ArrayList<attributeV2>(), new byte[0], e);
		case mxsrpc.rpcSearch_2:
			return ids(new ArrayList<String>(), new byte[0], e);
		case mxsrpc.rpcAWriteStatus_2:
			return status(0, e);
		case mxsrpc.rpcOpenInModeExt_3:
			return txInfo(0, e);
		case mxsrpc.rpcCloseWithDigest_2:
			return str("", e);
		case mxsrpc.rpcARaoRead_2:
			return packet(new byte[0], e);
		case mxsrpc.rpcTriggerDestubbing_4:
			return async(e);
		default:
			return ec(e);
		}
	}

	/** Checks a worker call's {@code cookie || MAC16}: 301 for a cookie not issued here or a wrong MAC. */
	private void auth(mxsBytes auth) throws Err {
		byte[] a = auth.value;
		int n = a.length - Helix.MAC_LENGTH;
		if (n <= 0 || !_cookies.contains(ByteBuffer.wrap(a, 0, n))) {
			throw new Err(MxsErrors.MXSERR_OPERATIONNOTALLOWED);
		}
		byte[] in = Arrays.copyOf(a, n + _password.length), mac = new byte[Helix.MAC_LENGTH];
		System.arraycopy(_password, 0, in, n, _password.length);
		Helix h = new Helix();
		h.initDefault();
		h.encrypt(in, 0, in.length, null, 0, mac, 0);
		if (!Arrays.equals(mac, Arrays.copyOfRange(a, n, a.length))) {
			throw new Err(MxsErrors.MXSERR_OPERATIONNOTALLOWED);
		}
	}

	private Obj obj(String oid) throws Err {
		Obj o = _objects.get(oid);
		if (o == null) {
			throw new Err(MxsErrors.MXSERR_INVALIDOBJECT);
		}
		if (o.dead) {
			throw new Err(MxsErrors.MXSERR_TOMBSTONE);
		}
		return o;
	}

	private long open(Obj o, int mode, long pos, boolean created) {
		Tx t = new Tx();
		t.obj = o;
		t.mode = mode;
		t.pos = pos;
		t.created = created;
		_txs.put(++_lastTx, t);
		return _lastTx;
	}

	private Tx tx(mxsInt64 id, mxsBytes auth) throws Err {
		auth(auth);
		Tx t = _txs.get(id.value);
		if (t == null) {
			throw new Err(MxsErrors.MXSERR_UNKNOWN);
		}
		if (t.obj.dead && t.error == 0) {
			t.error = MxsErrors.MXSERR_TOMBSTONE;
		}
		return t;
	}

	/** A stored attribute value, or one of the vault parameters. */
	private byte[] value(String oid, String key) throws Err {
		if (!oid.equals(Constants.VAULT_PARAMS_OBJECT_ID)) {
			attributeV2 a = obj(oid).attrs.get(key);
			if (a == null) {
				throw new Err(MxsErrors.MXSERR_INVALIDATTRIBUTE);
			}
			return a.value.value;
		}
		long used = 0;
		for (Obj o : _objects.values()) {
			used += o.len;
		}
		if (key.equals("__mxs__vaultquotabytes")) {
			return long8(QUOTA);
		}
		if (key.equals("__mxs__vaultspaceusedbytes")) {
			return long8(used);
		}
		if (key.equals("__mxs__userCapabilities")) {
			return _caps.getBytes();
		}
		throw new Err(MxsErrors.MXSERR_INVALIDATTRIBUTE);
	}

	/** Search hits: {@code oid[\nK=v...]} for objects, {@code k\u001Fv} pairs joined by \u001D for audits. */
	private List<String> search(term t) {
		List<String> rtn = new ArrayList<String>(), hits = new ArrayList<String>();
		if (scan(t, rtn)) {
			for (Map<String, Object> e : _audits) {
				if (!eval(t, e)) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, Object> kv : e.entrySet()) {
					sb.append(sb.length() == 0 ? "" : "\u001D").append(kv.getKey()).append('\u001F').append(kv.getValue());
				}
				hits.add(sb.toString());
			}
			return hits;
		}
		for (Obj o : _objects.values()) {
			if (o.dead) {
				continue;
			}
			Map<String, Object> values = new HashMap<String, Object>();
			for (Map.Entry<String, attributeV2> a : o.attrs.entrySet()) {
				values.put(a.getKey(), decode(a.getKey(), a.getValue().value.value));
			}
			if (!eval(t, values)) {
				continue;
			}
			StringBuilder sb = new StringBuilder(o.id);
			for (String k : rtn) {
				if (values.get(k) != null) {
					sb.append('\n').append(k).append('=').append(values.get(k));
				}
			}
			hits.add(sb.toString());
		}
		return hits;
	}

	/** Collects the return attributes; true when the term selects audit entries. */
	private static boolean scan(term t, List<String> rtn) {
		String key = utf8(t.key.value);
		if (key.equals(RTN_ATTR)) {
			rtn.add(utf8(t.value.value));
		}
		boolean audit = key.equals(AUDIT_SEARCH);
		for (term c : t.array.value) {
			audit |= scan(c, rtn);
		}
		return audit;
	}

	private static boolean eval(term t, Map<String, Object> values) {
		int op = t.xoperator.value;
		term[] kids = t.array.value;
		if (op == 0 || op == 1) { // AND stops at the first false child, OR at the first true one
			for (term k : kids) {
				if (eval(k, values) == (op == 1)) {
					return op == 1;
				}
			}
			return op == 0;
		}
		if (op == 2) {
			return !eval(kids[0], values);
		}
		String key = utf8(t.key.value);
		if (key.equals(RTN_ATTR) || key.equals(AUDIT_SEARCH)) {
			return true;
		}
		return matches(op, values.get(key.startsWith("__mxs__epoch-") ? "__mxs__time" : key), decode(key, t.value.value));
	}

	/** A leaf operator (a {@code SimpleSearchOp} ordinal) applied to a value and the searched one. */
	private static boolean matches(int op, Object a, Object w) {
		if (a == null || w == null) {
			return false;
		}
		int c;
		if (a instanceof Number && w instanceof Number) {
			c = new BigDecimal(a.toString()).compareTo(new BigDecimal(w.toString()));
		} else if (a instanceof String && w instanceof String) {
			String s = (String) a, x = (String) w;
			if (op == 4 || op >= 10 && op % 2 == 0) {
				s = s.toLowerCase();
				x = x.toLowerCase();
			}
			if (op >= 9) {
				return op <= 10 ? s.startsWith(x) : op <= 12 ? s.endsWith(x) : s.contains(x);
			}
			c = s.compareTo(x);
		} else {
			return op <= 4 && Objects.deepEquals(a, w);
		}
		switch (op) {
		case 3:
		case 4:
			return c == 0;
		case 5:
			return c > 0;
		case 6:
			return c >= 0;
		case 7:
			return c < 0;
		case 8:
			return c <= 0;
		default:
			return false;
		}
	}

	/** An attribute or search value: typed for user keys, untyped (by the key's known type) for __mxs__ keys. */
	private static Object decode(String key, byte[] v) {
		try {
			if (!key.startsWith(MXS)) {
				return Attribute.decodeAttribute(key, v, true, true).getValue();
			}
			Object example = key.matches("__mxs__(length|creationTime|time|longid|epoch-from|epoch-to)") ? (Object) 0L
					: key.matches("__mxs__(online|indexed|objecthasreplica)") ? (Object) false : "";
			return new Attribute(key, v, true, true).getValue(example);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The page of at most count items after the cookie's index; next[0] gets the continuation cookie. */
	private static <T> List<T> page(List<T> all, mxsBytes cookie, int count, byte[][] next) {
		int from = cookie.value.length == 0 ? 0 : Math.min(all.size(), Integer.parseInt(utf8(cookie.value)));
		int to = (int) Math.min(all.size(), (long) from + Math.max(1, count));
		next[0] = (to < all.size() ? String.valueOf(to) : "").getBytes(StandardCharsets.UTF_8);
		return all.subList(from, to);
	}

	private static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	private static byte[] long8(long v) {
		return ByteBuffer.allocate(8).putLong(v).array();
	}

	private static mxsErrorCode ec(int e) {
		return new mxsErrorCode(new mxsInt32(e));
	}

	private resMxsWorkPermit permit(byte[] cookie, int e) {
		resWorkPermit r = new resWorkPermit();
		r.cookie = new mxsBytes(cookie);
		r.nodeArray = new mxsNodeArray(new mxsString[] { new mxsString(_address) });
		r.error = ec(e);
		return new resMxsWorkPermit(r);
	}

	private static resMxsWrite written(int n, int e) {
		resWrite r = new resWrite();
		r.numWritten = new mxsUInt32(n);
		r.error = ec(e);
		return new resMxsWrite(r);
	}

	private static resMxsTransactionId txId(long id, int e) {
		resTransaction r = new resTransaction();
		r.id = new mxsInt64(id);
		r.error = ec(e);
		return new resMxsTransactionId(r);
	}

	private static resMxsTransaction txInfo(long id, int e) {
		resTransactionInfo r = new resTransactionInfo();
		r.id = new mxsInt64(id);
		r.info = new mxsString("digest=none");
		r.error = ec(e);
		return new resMxsTransaction(r);
	}

	private static resMxsBytes bytes(byte[] b, int e) {
		resBytes r = new resBytes();
		r.buffer = new mxsBytes(b);
		r.error = ec(e);
		return new resMxsBytes(r);
	}

	private static resMxsMetadataListV2 metadata(List<attributeV2> attrs, byte[] cookie, int e) {
		resMetadataListV2 r = new resMetadataListV2();
		mxsAttributeV2[] a = new mxsAttributeV2[attrs.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = new mxsAttributeV2(attrs.get(i));
		}
		r.metadata = new mxsMetadataListV2(a);
		r.metadataCookie = new mxsBytes(cookie);
		r.error = ec(e);
		return new resMxsMetadataListV2(r);
	}

	private static resMxsObjectIdList ids(List<String> ids, byte[] cookie, int e) {
		resObjectIdList r = new resObjectIdList();
		mxsString[] a = new mxsString[ids.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = new mxsString(ids.get(i));
		}
		r.objectArray = new mxsObjectIdArray(a);
		r.searchCookie = new mxsBytes(cookie);
		r.error = ec(e);
		return new resMxsObjectIdList(r);
	}

	private static resMxsAWriteStatus status(long tx, int e) {
		resAWriteStatus r = new resAWriteStatus();
		r.id = new mxsInt64(tx);
		r.requestPacketId = new mxsInt64(0);
		r.batchSize = new mxsInt32(0);
		r.error = ec(e);
		return new resMxsAWriteStatus(r);
	}

	private static resMxsString str(String s, int e) {
		resString r = new resString();
		r.str = new mxsString(s);
		r.error = ec(e);
		return new resMxsString(r);
	}

	private static resMxsPacket packet(byte[] b, int e) {
		resMxsPacket r = new resMxsPacket();
		r.packetId = new mxsUInt64(0);
		r.value = new mxsBytes(b);
		r.error = ec(e);
		return r;
	}

	private static resMxsAsyncOperationResponse async(int e) {
		resAsyncOperationResponse r = new resAsyncOperationResponse();
		r.ver = new mxsInt32(0);
		r.metadata = new mxsMetadataList(new attribute[0]);
		r.error = ec(e);
		return new resMxsAsyncOperationResponse(r);
	}

	/** An object: data, attributes (system ones untyped) and its tombstone state. */
	private static final class Obj {
		final String id;
		final Map<String, attributeV2> attrs = new LinkedHashMap<String, attributeV2>();
		byte[] data = new byte[0];
		int len;
		boolean dead;

		Obj(String id) {
			this.id = id;
			setLength(0);
			sys("__mxs__creationTime", long8(System.currentTimeMillis()));
			for (String k : new String[] { ONLINE, "__mxs__indexed", "__mxs__objecthasreplica" }) {
				sys(k, new byte[] { 1 });
			}
		}

		/** Shortens, or extends with zeros (bytes past len are always zero). */
		void setLength(long n) {
			if (n > data.length) {
				data = Arrays.copyOf(data, (int) Math.max(n, 2L * data.length));
			} else if (n < len) {
				Arrays.fill(data, (int) n, len, (byte) 0);
			}
			len = (int) n;
			sys("__mxs__length", long8(n));
		}

		void write(long pos, byte[] b) {
			if (pos + b.length > len) {
				setLength(pos + b.length);
			}
			System.arraycopy(b, 0, data, (int) pos, b.length);
		}

		byte[] read(long pos, long max) {
			int from = (int) Math.min(pos, len);
			return Arrays.copyOfRange(data, from, (int) Math.min(len, from + max));
		}

		/** Upsert; an empty value removes the key. */
		void put(attributeV2 a) {
			String k = utf8(a.key.value);
			if (a.value.value.length == 0) {
				attrs.remove(k);
			} else {
				attrs.put(k, a);
			}
		}

		void sys(String key, byte[] v) {
			attributeV2 a = new attributeV2();
			a.key = new mxsBytes(key.getBytes(StandardCharsets.UTF_8));
			a.value = new mxsBytes(v);
			a.searchable = a.searchableInCDB = new mxsBool(true);
			attrs.put(key, a);
		}
	}

	/** A transaction: its object, open mode, position, remembered error and new-object flag. */
	private static final class Tx {
		Obj obj;
		int mode;
		long pos;
		int error;
		boolean created;
	}

	private static final class Err extends Exception {
		private static final long serialVersionUID = 1L;
		final int _code;

		Err(int code) {
			_code = code;
		}
	}
}
