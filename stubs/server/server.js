'use strict';
/*
 * A plain stand-in for the fleet backend, for running the app on this machine; not the real server.
 *
 * Serves the app's REST paths (all POST with a JSON body, see data/rest/AppApi.kt) and its socket.io
 * feed (socket.io 2.x, which the app's Java socket.io-client 1.0.0 speaks) on one port, from the
 * data in data.json plus a history generated around the start time. It also swallows the
 * analytics library's uploads and serves the two trip-sheet photos.
 *
 * Run:   cd stubs/server && npm install && npm start      ("npm start" alone also installs first)
 * Env:   PORT            listen port on 127.0.0.1 (default 8080)
 *        LATEST_VERSION  latest app version for checkversion (default data.json latestVersion = 52;
 *                        set it above 52 to see the app's update screen)
 *        TICK_MS         live update period for gpsrt/canrt frames (default 3000)
 *        TOKEN_TTL_MIN   login token lifetime in minutes (default 720)
 * Users: in data.json (admin/Admin@123 may impersonate; southops/South@123, northview/North@123).
 * Point the app's REST base URL and socket URL (AppConstants.BASE_URL, system property
 * track.server) at http://127.0.0.1:PORT/.
 */
const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const { Fleet, MIN, HOUR, DAY, dayStart, round } = require('./fleet');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const PORT = Number(process.env.PORT) || 8080;
const LATEST = Number(process.env.LATEST_VERSION) || data.latestVersion;
const TICK_MS = Number(process.env.TICK_MS) || 3000;
const TOKEN_TTL = (Number(process.env.TOKEN_TTL_MIN) || 720) * MIN;

const fleet = new Fleet(data);
const users = data.users.map((u) => Object.assign({}, u)); // passwords may change at runtime
const tokens = new Map(); // token -> { user, exp }
const pushIds = new Map(); // userid -> Set of push ids
const otps = new Map(); // username -> otp sent

// ---------- helpers ----------
const ok = (d, msg = 'success') => ({ msg, data: d, err: null, status: 'success' });
const fail = (msg, err = msg) => ({ msg, data: null, err, status: 'failure' });
const tokenFail = (msg) => fail(msg, { msg, valid: false }); // GetTokenResponse.err is an object
const UNAUTH = [401, fail('Invalid or expired token')];
const findUser = (name) => users.find((u) => name && (u.username === name || u.email.toLowerCase() === String(name).toLowerCase()));

function session(user, impPerm) {
  const token = crypto.randomBytes(16).toString('hex');
  tokens.set(token, { user, exp: Date.now() + TOKEN_TTL });
  return { userinfo: { typeid: user.typeid, userid: user.userid, username: user.username }, token, impPerm };
}
function userOf(token) {
  const s = tokens.get(String(token || ''));
  if (s && s.exp < Date.now()) tokens.delete(token);
  return s && s.exp >= Date.now() ? s.user : null;
}
const visible = (user) => fleet.vehicles.filter((v) => user.vehicles === 'all' || user.vehicles.includes(v.id));
function vehicleOf(b, user) { // vehicleid is 42, or [42] for the daily trip report
  const id = Number([].concat(b.vehicleid ?? [])[0]);
  return visible(user).find((v) => v.id === id) || null;
}
function range(b) { // epoch milliseconds
  const e = b.endtime ? Number(b.endtime) : Date.now();
  return [b.starttime == null ? e - DAY : Number(b.starttime), e];
}
// An authorised route: fn(body, user, ctx) gets the token's user; unknown or expired token -> 401.
const A = (fn) => (b, ctx) => { const u = userOf(b.token); return u ? fn(b, u, ctx) : UNAUTH; };

function tripItem(v, t, base) {
  const o = { vehicleid: v.id, starttime: t.starttime, endtime: t.endtime, tripdistance: t.tripdistance, tripduration: t.tripduration,
    fuelused: t.fuelused, startodo: t.startodo, endodo: t.endodo, saddress: t.saddress, eaddress: t.eaddress,
    avgspeed: t.avgspeed, maxspeed: t.maxspeed, lat: t.slat, lng: t.slng, late: t.elat, lnge: t.elng };
  if (v.tripSheet && v.trips.indexOf(t) % 3 === 0) o.tripmeta = fleet.bindData(v, t.endtime, base);
  return o;
}
function sumItem(v, list, s, e) { // one row over a set of trips
  const sum = (k) => round(list.reduce((a, t) => a + t[k], 0));
  return { vehicleid: v.id, starttime: Math.max(s, list[0].starttime), endtime: Math.min(e, list[list.length - 1].endtime),
    tripdistance: sum('tripdistance'), tripduration: list.reduce((a, t) => a + t.tripduration, 0), fuelused: sum('fuelused'),
    startodo: list[0].startodo, endodo: list[list.length - 1].endodo, saddress: list[0].saddress, eaddress: list[list.length - 1].eaddress,
    numtrips: list.length };
}
const fuelItem = (v, x) => Object.assign({ vehicleid: v.id, eaddress: x.saddress, late: x.lat, lnge: x.lng }, x);
const alarmPoint = ({ custom, ...a }) => a; // StandardItem fields
function alarmItem(v, s, e) {
  const list = fleet.inRange(v.alarms, s, e, 'time', 'time');
  return { vehicleid: v.id, vehicleno: v.vehicleno, standard: list.filter((a) => !a.custom).map(alarmPoint), custom: list.filter((a) => a.custom).map(alarmPoint) };
}
function overspeeds(v, b, s, e) {
  const lim = Number(b.speedlimit ?? 0), dur = Number(b.duration ?? 0);
  return fleet.inRange(v.overs, s, e).filter((o) => o.maxspeed >= lim && o.duration >= dur);
}

// ---------- REST routes (path without leading slash -> handler) ----------
const routes = {
  gettokensinglesignon: (b) => {
    const u = b.user || {}, user = findUser(u.username);
    if (!user || user.password !== u.password) return [401, tokenFail('Invalid username or password')];
    return ok(session(user, user.impPerm));
  },
  // Sign-in with an identity-provider id token: its payload "email" claim picks the user (no
  // signature check in this stand-in).
  getgoogletokennew: (b) => {
    let email = null;
    try { email = JSON.parse(Buffer.from(String(b.token).split('.')[1], 'base64').toString()).email; } catch (e) { /* not a JWT */ }
    const user = findUser(email);
    return user ? ok(session(user, user.impPerm)) : [401, tokenFail('No account for this sign-in token')];
  },
  'api/impersonate': A((b, parent) => {
    if (!parent.impPerm) return [403, tokenFail('This user may not impersonate')];
    const user = findUser(b.impusername);
    if (!user) return [404, tokenFail(`User ${b.impusername} not found`)];
    return ok(session(user, true)); // impPerm kept so the app still offers "Switch user"
  }),
  'api/admin/app/checkversion': (b) => ok({ islatest: Number(b.version) >= LATEST, latestversion: LATEST }),
  'api/user/addpushnotiid': A((b, u) => {
    if (!b.pushnotiid) return [400, fail('pushnotiid missing')];
    if (!pushIds.has(u.userid)) pushIds.set(u.userid, new Set());
    pushIds.get(u.userid).add(String(b.pushnotiid));
    return ok({ count: pushIds.get(u.userid).size });
  }),
  'api/user/deletepushnotiid': A((b, u) => {
    const set = pushIds.get(u.userid);
    if (!set || !set.delete(String(b.pushnotiid))) return [404, fail('Push id not registered')];
    return ok({ count: set.size });
  }),
  'api/otp/getemailotp': (b) => {
    const user = findUser(b.username);
    if (!user) return [404, { msg: 'No user with this username or email', data: null, status: 'failure' }];
    otps.set(user.username, data.otp);
    console.log(`OTP for ${user.username}: ${data.otp}`);
    return { msg: `OTP sent to ${user.email}`, data: {}, status: 'success' };
  },
  'api/user/validatepassword': (b) => {
    const user = findUser(b.username);
    if (!user) return [404, fail('User not found')];
    const problem = passwordProblem(user, b.password);
    return { msg: problem || 'Password is valid', data: { valid: !problem }, err: null, status: 'success' };
  },
  'api/user/resetpassword': (b) => {
    const user = findUser(b.username);
    if (!user) return [404, fail('User not found')];
    if (!otps.has(user.username) || String(b.otp) !== otps.get(user.username)) return [400, fail('Invalid or expired OTP')];
    const problem = passwordProblem(user, b.password);
    if (problem) return [400, fail(problem)];
    user.password = b.password;
    otps.delete(user.username);
    return ok({}, 'Password reset successfully');
  },
  'api/commands/getvehcmdsperm': A((b, u) => {
    const v = vehicleOf(b, u);
    return v ? ok(v.perms) : [404, fail('Vehicle not found')];
  }),
  'api/commands/resolvepanicbuttonalert': A((b, u) => {
    const v = vehicleOf(b, u);
    if (!v) return [404, fail('Vehicle not found')];
    if (!v.extras.includes('panic')) return [400, fail('No active panic alert')];
    v.extras = v.extras.filter((x) => x !== 'panic');
    return ok({ vehicleid: v.id }, 'Panic alert resolved');
  }),
  'api/reports/overview': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    if (!v) return ok({});
    const want = (k) => b[k] === true || !['summary', 'alarm', 'refuel', 'gps', 'overspeed'].some((x) => b[x] === true);
    const d = { vehicleid: v.id, vehicleno: v.vehicleno };
    if (want('overspeed')) d.overspeed = overspeeds(v, b, s, e);
    if (want('alarm')) d.alarm = [alarmItem(v, s, e)];
    if (want('refuel')) d.refuel = fleet.inRange(v.fills, s, e).map((x) => fuelItem(v, x));
    if (want('summary')) { const t = fleet.inRange(v.trips, s, e); d.summary = t.length ? [sumItem(v, t, s, e)] : []; }
    if (want('gps')) d.gps = fleet.graph(v, 'gps', s, e, 200).map((p) => ({ time: p.time, speed: p.speed, odo: p.odo }));
    return ok(d);
  }),
  // Summary: one row over the whole range.
  'api/reports/getvehsummarytripreport2': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b), t = v ? fleet.inRange(v.trips, s, e) : [];
    return ok(t.length ? [sumItem(v, t, s, e)] : []);
  }),
  // Daily: one row per day; its starttime/endtime bound the trips the day's row opens.
  'api/reports/getvehdailytripreport2': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b), days = new Map();
    for (const t of v ? fleet.inRange(v.trips, s, e) : []) {
      const d = dayStart(t.starttime);
      if (!days.has(d)) days.set(d, []);
      days.get(d).push(t);
    }
    return ok([...days].map(([d, list]) => Object.assign(sumItem(v, list, s, e), { starttime: Math.max(s, d), endtime: Math.min(e, d + DAY - 1) })));
  }),
  'api/reports/gettriphistory2': A((b, u, ctx) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    return ok(v ? fleet.inRange(v.trips, s, e).map((t) => tripItem(v, t, ctx.base)) : []);
  }),
  'api/reports/refuelreport2': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    return ok(v ? fleet.inRange(v.fills, s, e).map((x) => fuelItem(v, x)) : []);
  }),
  'api/reports/pilferagereport2': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    return ok(v ? fleet.inRange(v.thefts, s, e).map((x) => fuelItem(v, x)) : []);
  }),
  'api/reports/alarm/trackhistory2': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    return ok(v ? [alarmItem(v, s, e)] : []);
  }),
  'api/reports/rtgps/trackhistory': graphRoute('gps'),
  'api/reports/rpm/trackhistory': graphRoute('rpm'),
  'api/reports/fuellevel/trackhistory': graphRoute('fuel'),
  // DTCs: eventtype ACTIVE_NOW -> unresolved ones (times ignored); anything else -> resolved in range.
  'api/reports/dtc/trackhistorypairs': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    if (!v) return ok([]);
    const alarms = b.eventtype === 'ACTIVE_NOW' ? v.dtc.filter((d) => !d.resolved)
      : v.dtc.filter((d) => d.resolved && d.resolved.time >= s && d.resolved.time <= e);
    return ok([{ vehicleid: String(v.id), alarms }]);
  }),
  'api/reports/ev/getevtripreport': A((b, u) => {
    const v = vehicleOf(b, u), [s, e] = range(b);
    if (!v || !v.isEv) return ok({ history: [] });
    const volt = (soc) => round(v.ev.packV * (0.9 + 0.15 * soc / 100));
    const items = [
      ...fleet.inRange(v.trips, s, e).map((t) => ({ state: 'd', starttime: t.starttime, endtime: t.endtime, startvolt: volt(t.startlevel),
        endvolt: volt(t.endlevel), startsoc: t.startlevel, endsoc: t.endlevel, totaldistance: t.tripdistance, socconsumed: t.fuelused })),
      ...fleet.inRange(v.charges, s, e).map((c) => ({ state: 'c', starttime: c.starttime, endtime: c.endtime, startvolt: volt(c.startsoc),
        endvolt: volt(c.endsoc), startsoc: c.startsoc, endsoc: c.endsoc, soccharged: c.endsoc - c.startsoc }))].sort((x, y) => x.starttime - y.starttime);
    const dist = round(items.reduce((a, x) => a + (x.totaldistance || 0), 0)), soc = round(items.reduce((a, x) => a + (x.socconsumed || 0), 0));
    if (items.length) items.push({ totaldistance: dist, totsocconsumed: soc, mileage: soc ? round(dist / soc, 2) : 0 });
    return { msg: 'success', data: { history: [{ data: items, model: v.modelinfo.model, vehicleid: v.id }] }, err: null, status: 'success' };
  }),
  'api/ev/dashboard': A((b, u) => ok(evDashboard(visible(u).filter((v) => v.isEv), b.endtime ? Number(b.endtime) : Date.now()))),
  'api/geofencereport/getmygeofencereports': A((b, u) => {
    const ids = visible(u).map((v) => v.id);
    return ok(data.geofences.filter((g) => g.vehicles.some((id) => ids.includes(id))).map((g) => ({
      geofenceuuid: `gf-${g.fenceid}`, reportuuid: `rp-${g.reportid}`, reporttype: 'entryexit', reportid: g.reportid,
      reportname: g.reportname, fencename: g.fencename, fenceid: g.fenceid,
      geofencedata: JSON.stringify({ type: 'circle', lat: g.lat, lng: g.lng, radius: g.radius }),
      reportdata: JSON.stringify({ vehicles: g.vehicles.filter((id) => ids.includes(id)) }) })));
  }),
  // Raw body in GeofenceReport's shape: { data: [ReportItem] }; filtered by reportid and time range.
  'api/geofencereport/reporthistory': A((b, u) => {
    const id = Number(b.reportid), [s, e] = range(b), out = [];
    for (const g of data.geofences.filter((x) => x.reportid === id)) {
      for (const v of visible(u).filter((x) => g.vehicles.includes(x.id))) {
        const list = v.visits.filter((x) => x.fenceid === g.fenceid && x.entrytime < e && x.exittime >= s)
          .map((x) => ({ entrytime: x.entrytime, exittime: x.exittime }));
        if (list.length) out.push({ vid: v.vehicleno, geofenceName: g.fencename, numentries: String(list.length), numexits: String(list.length), entryexitdata: list });
      }
    }
    return ok(out);
  }),
};
// Vehicle commands: each needs one permission flag of the vehicle (see getvehcmdsperm).
const COMMANDS = { ignon: 'lockunlock', ignoff: 'lockunlock', lock: 'lockunlock', unlock: 'lockunlock', bootunlock: 'lockunlock',
  batteryunlock: 'lockunlock', honk: 'honk', ignmobilize: 'immobilize', ignimmobilize: 'immobilize',
  crankmobilize: 'crank_immobilize', crankimmobilize: 'crank_immobilize' };
for (const [cmd, perm] of Object.entries(COMMANDS)) {
  routes[`api/commands/${cmd}`] = A((b, u) => {
    const v = vehicleOf(b, u);
    if (!v) return [404, fail('Vehicle not found')];
    if (!v.perms[perm]) return [403, fail(`${cmd} is not permitted for ${v.vehicleno}`)];
    console.log(`command ${cmd} -> ${v.vehicleno}`);
    return ok({ vehicleid: v.id, command: cmd }, 'Command sent');
  });
}

function graphRoute(kind) {
  return A((b, u) => { const v = vehicleOf(b, u), [s, e] = range(b); return ok(v ? fleet.graph(v, kind, s, e, Number(b.numpoints) || 100) : []); });
}

function passwordProblem(user, pw) {
  pw = String(pw || '');
  if (pw.length < 8) return 'Password must have at least 8 characters';
  if (!/[a-z]/.test(pw) || !/[A-Z]/.test(pw) || !/\d/.test(pw) || !/[^A-Za-z0-9]/.test(pw)) return 'Password needs upper and lower case letters, a digit and a symbol';
  if (pw === user.password) return 'New password must differ from the current one';
  return null;
}

// EV dashboard, in EvDashboardParsed's field names, for the day that contains `when`.
function evDashboard(evs, when) {
  const d0 = dayStart(when), d1 = d0 + DAY, cnt = (conds, vals, f) => conds.map(([c, lo, hi]) => ({ condition: c, value: vals.filter((x) => f(x) >= lo && f(x) < hi).length }));
  const SOC = [['0-25%', 0, 25], ['25-50%', 25, 50], ['50-75%', 50, 75], ['75-100%', 75, 101]];
  const temp = (v) => Math.round(31 + 3 * Math.sin(Date.now() / 7000 + v.id));
  const hist = evs.map((v) => ({ vehno: v.vehicleno, soc: String(Math.round(v.fl)), battery_temp: String(temp(v)), time: String(v.lastComm) }));
  const dayCharges = evs.map((v) => [v, fleet.inRange(v.charges, d0, d1)]);
  const dayTrips = evs.map((v) => [v, fleet.inRange(v.trips, d0, d1)]);
  const hours = [];
  for (let h = d0; h < Math.min(d1, Math.max(Date.now(), d0 + HOUR)); h += HOUR) {
    hours.push({ count: dayCharges.reduce((a, [, cs]) => a + cs.filter((c) => c.starttime >= h && c.starttime < h + HOUR).length, 0), time: h });
  }
  const perDay = dayTrips.map(([v, ts]) => ({ v, km: ts.reduce((a, t) => a + t.tripdistance, 0), soc: ts.reduce((a, t) => a + t.fuelused, 0) }));
  return {
    csdItem: { distributionList: cnt(SOC, evs, (v) => v.fl), historyList: hist },
    currentlyChargingItem: { distribution: evs.filter((v) => v.charging).length,
      historyList: evs.filter((v) => v.charging).map((v) => ({ vehno: v.vehicleno, soc: String(Math.round(v.fl)), startsoc: String(v.charging.startsoc), starttime: String(v.charging.start) })) },
    batteryTempItem: { distributionList: cnt([['0-15\u2103', 0, 15], ['15-30\u2103', 15, 30], ['30-45\u2103', 30, 45], ['Above 45\u2103', 45, 999]], evs, temp), historyList: hist },
    chargeDistributionItem: { distribution: dayCharges.reduce((a, [, cs]) => a + cs.length, 0),
      historyList: dayCharges.map(([v, cs]) => ({ vehicleno: v.vehicleno, chargingevent: cs.map((c) => ({ starttime: c.starttime, endtime: c.endtime, value: `+${c.endsoc - c.startsoc}%` })) })) },
    todayChargingList: hours,
    todayDistance: { distanceDist: cnt([['0-20 km', 0, 20], ['20-50 km', 20, 50], ['50-100 km', 50, 100], ['100+ km', 100, 1e9]], perDay, (x) => x.km),
      chargeUsedDist: cnt(SOC, perDay, (x) => x.soc),
      historyList: perDay.map(({ v, km }) => ({ vehicleNo: v.vehicleno, soc: String(Math.round(v.fl)), totaldistance: String(round(km)), range: String(Math.round(v.fl / 100 * v.ev.rangeKm)) })) },
  };
}

// ---------- tiny PNGs for the trip-sheet photos (generated at start) ----------
const CRC = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
const crc32 = (buf) => { let c = 0xFFFFFFFF; for (const x of buf) c = CRC[(c ^ x) & 0xFF] ^ (c >>> 8); return (c ^ 0xFFFFFFFF) >>> 0; };
function png(w, h, color) { // color(x, y) -> [r, g, b]
  const raw = Buffer.alloc((w * 3 + 1) * h);
  for (let y = 0; y < h; y++) for (let x = 0; x < w; x++) raw.set(color(x, y), y * (w * 3 + 1) + 1 + x * 3);
  const chunk = (type, d) => {
    const td = Buffer.concat([Buffer.from(type), d]), out = Buffer.alloc(td.length + 8);
    out.writeUInt32BE(d.length, 0); td.copy(out, 4); out.writeUInt32BE(crc32(td), td.length + 4);
    return out;
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
const IMAGES = {
  'driver.png': png(96, 96, (x, y) => ((x - 48) ** 2 + (y - 38) ** 2 < 400 ? [222, 178, 140] : (x - 48) ** 2 + (y - 100) ** 2 < 1500 ? [40, 70, 140] : [205, 225, 245])),
  'truck.png': png(96, 96, (x, y) => ((x - 28) ** 2 + (y - 70) ** 2 < 64 || (x - 72) ** 2 + (y - 70) ** 2 < 64 ? [30, 30, 30]
    : x >= 8 && x < 60 && y >= 30 && y < 64 ? [230, 150, 30] : x >= 60 && x < 88 && y >= 42 && y < 64 ? [60, 110, 180] : [235, 240, 235])),
};

// ---------- HTTP ----------
function send(res, status, body, type = 'application/json') {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
  res.end(buf);
}

const server = http.createServer((req, res) => {
  const p = new URL(req.url, 'http://localhost').pathname.replace(/^\/+|\/+$/g, '');
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    // Analytics uploads (track, engage, decide, groups, ...): accepted and dropped.
    if (/^(track|engage|decide|groups|import|alias)(\/|$)/.test(p)) return send(res, 200, p.startsWith('decide') ? '{}' : '1');
    if (p.startsWith('img/')) return send(res, 200, IMAGES[p.slice(4)] || IMAGES['truck.png'], 'image/png');
    const route = routes[p];
    if (!route || req.method !== 'POST') { console.log(`${req.method} /${p} -> 404`); return send(res, 404, fail(`No such endpoint: /${p}`)); }
    let body = {};
    try { body = JSON.parse(Buffer.concat(chunks).toString() || '{}') || {}; } catch (e) { return send(res, 400, fail('Body is not JSON')); }
    let out = route(body, { base: `http://${req.headers.host || `127.0.0.1:${PORT}`}` });
    if (!Array.isArray(out)) out = [200, out];
    console.log(`POST /${p} -> ${out[0]}`);
    send(res, out[0], out[1]);
  });
});

// ---------- socket.io feed ----------
// authtoken -> authsuccess/authfailure; subscribe gps/all -> subscribesuccess; each getnextbucket ->
// one gpsrt with the next page of vehicles (bucketid = page number); after the last page one gpsrt
// with an empty msglist, which the app (base/GpsrtListener.kt) takes as "all loaded". From then on
// each tick sends a gpsrt with bucketid 1 (already seen, so the app treats it as a live update).
// A client that subscribes again stops asking after the first page (its buckets are all seen):
// live frames start too once a tick passes without a getnextbucket.
// CAN: subscribe {datarequested:["can"], vehicleid:["<id>"]} starts CAN frames for that vehicle
// until unsubscribe, on the event the app's live screen listens to ("canrt").
const CAN_EVENT = 'canrt';
const PAGE = 5;
const io = require('socket.io')(server, { serveClient: false });
const clients = new Map(); // socket -> state

const frame = (st, bucketid, msglist) => ({ gps: { bucketid, msglist }, stats: fleet.stats(st.vehicles), totalvehcount: st.vehicles.length });
const entries = (p) => (p && p.data) || []; // {"data":[{"datarequested":[...],"vehicleid":[...]}]}

io.on('connection', (sock) => {
  const st = { user: null, vehicles: [], pages: null, next: 0, live: false, can: new Set(), base: `http://${sock.handshake.headers.host || `127.0.0.1:${PORT}`}` };
  clients.set(sock, st);
  console.log(`socket ${sock.id} connected`);
  sock.on('authtoken', (token) => {
    st.user = userOf(token);
    sock.emit(st.user ? 'authsuccess' : 'authfailure', { msg: st.user ? 'authenticated' : 'invalid or expired token' });
  });
  sock.on('subscribe', (p) => {
    if (!st.user) return sock.emit('authfailure', { msg: 'not authenticated' });
    let gps = false;
    for (const e of entries(p)) {
      const wants = [].concat(e.datarequested || []).map(String), ids = [].concat(e.vehicleid || []).map(String);
      const mine = visible(st.user).filter((v) => ids.includes('all') || ids.includes(String(v.id)));
      if (wants.includes('gps')) {
        gps = true;
        st.vehicles = mine; st.next = 0; st.live = false; st.pages = [];
        for (let i = 0; i < mine.length; i += PAGE) st.pages.push(mine.slice(i, i + PAGE));
      }
      if (wants.includes('can')) mine.filter((v) => !ids.includes('all')).forEach((v) => { st.can.add(v.id); if (v.comm) sock.emit(CAN_EVENT, fleet.can(v, st.base)); });
    }
    // Only the gps subscription is acknowledged: the app answers subscribesuccess with getnextbucket.
    if (gps) sock.emit('subscribesuccess', { msg: 'subscribed' });
  });
  sock.on('getnextbucket', () => {
    if (!st.user) return sock.emit('authfailure', { msg: 'not authenticated' });
    if (!st.pages) return;
    const i = st.next++;
    st.asked = Date.now();
    if (i < st.pages.length) return sock.emit('gpsrt', frame(st, i + 1, st.pages[i].map((v) => fleet.gprs(v, true))));
    sock.emit('gpsrt', frame(st, st.pages.length + 1, []));
    st.live = true;
  });
  sock.on('unsubscribe', (p) => {
    for (const e of entries(p)) {
      const wants = [].concat(e.datarequested || []).map(String), ids = [].concat(e.vehicleid || []).map(String);
      if (wants.includes('can')) ids.forEach((id) => st.can.delete(Number(id)));
    }
  });
  sock.on('disconnect', () => { clients.delete(sock); console.log(`socket ${sock.id} disconnected`); });
});

let lastTick = Date.now();
setInterval(() => {
  const now = Date.now();
  for (const v of fleet.vehicles) fleet.tick(v, now, now - lastTick);
  lastTick = now;
  for (const [sock, st] of clients) {
    if (st.pages && st.next > 0 && now - st.asked >= TICK_MS) st.live = true;
    if (st.live && st.pages.length) sock.emit('gpsrt', frame(st, 1, st.vehicles.filter((v) => v.comm).map((v) => fleet.gprs(v, false))));
    for (const id of st.can) { const v = fleet.byId.get(id); if (v && v.comm) sock.emit(CAN_EVENT, fleet.can(v, st.base)); }
  }
}, TICK_MS);

server.listen(PORT, '127.0.0.1', () => {
  console.log(`Fleet backend stand-in on http://127.0.0.1:${PORT}/ (latest app version ${LATEST}, tick ${TICK_MS} ms)`);
  console.log(`Users: ${users.map((u) => `${u.username}/${u.password}`).join(', ')}`);
});
