'use strict';
// Part of the plain stand-in for the fleet backend (not the real server): the simulated fleet.
// Builds each vehicle's track, its live state, and a history (trips, refuels, pilferage, charging,
// alarms, overspeeding, DTCs, geofence visits) generated around the time the server starts.
// All times are epoch milliseconds, as the app reads them (Date(ms), gpts compared with now in ms).

const MIN = 60e3, HOUR = 36e5, DAY = 864e5;
const HIST_DAYS = 36; // the app allows report ranges of up to 35 days
const BUCKET = { running: 3, stopped: 4, immobilized: 5, noncomm: 6, disconnected: 7, klenoncomm: 8,
  panic: 9, mil: 10, tampered: 11, nolocation: 20, nogpsfix: 21, charging: 31 };
// Stat keys sent with every gpsrt frame (BucketType ids); text is informational, the app labels them.
const STATS = [[2, 'All'], [3, 'Running'], [4, 'Stopped'], [5, 'Immobilized'], [6, 'Non-Comm'],
  [8, 'Kle Non-Comm'], [7, 'Disconnected'], [9, 'Panic Button'], [10, 'MIL'], [11, 'Tampered'],
  [20, 'Location Never Received'], [21, 'No GPS Fix'], [12, 'Very Bad Battery'], [17, 'Bad Battery'],
  [18, 'Average Battery'], [19, 'Good Battery'], [22, 'SOC 0-25'], [23, 'SOC 25-50'], [24, 'SOC 50-75'],
  [25, 'SOC 75-100'], [26, 'SOC 100'], [31, 'Charging']];

function rng(seed) { // small deterministic PRNG (mulberry32)
  let a = seed >>> 0;
  return () => {
    a = (a + 0x6D2B79F5) >>> 0;
    let t = Math.imul(a ^ (a >>> 15), a | 1);
    t ^= t + Math.imul(t ^ (t >>> 7), t | 61);
    return ((t ^ (t >>> 14)) >>> 0) / 4294967296;
  };
}
const rad = (d) => d * Math.PI / 180;
const round = (x, n = 1) => Math.round(x * 10 ** n) / 10 ** n;
const pick = (r, arr) => arr[Math.floor(r() * arr.length)];
const dayStart = (t) => { const d = new Date(t); d.setHours(0, 0, 0, 0); return d.getTime(); };

function meters(a, b) {
  const dLat = rad(b[0] - a[0]), dLng = rad(b[1] - a[1]);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(rad(a[0])) * Math.cos(rad(b[0])) * Math.sin(dLng / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(h));
}
function bearing(a, b) {
  const y = Math.sin(rad(b[1] - a[1])) * Math.cos(rad(b[0]));
  const x = Math.cos(rad(a[0])) * Math.sin(rad(b[0])) - Math.sin(rad(a[0])) * Math.cos(rad(b[0])) * Math.cos(rad(b[1] - a[1]));
  return (Math.atan2(y, x) * 180 / Math.PI + 360) % 360;
}

// A short closed loop (a few km) around the vehicle's home point.
function makeTrack(v) {
  const n = 72, r = v.radius || 0.012, k = Math.cos(rad(v.lat)), pts = [], cum = [0];
  for (let i = 0; i <= n; i++) {
    const t = 2 * Math.PI * i / n;
    pts.push([v.lat + r * (Math.sin(t) + 0.25 * Math.sin(3 * t + v.id)),
      v.lng + r * 1.3 * (Math.cos(t) + 0.2 * Math.cos(2 * t + v.id)) / k]);
    if (i) cum.push(cum[i - 1] + meters(pts[i - 1], pts[i]));
  }
  return { pts, cum, len: cum[n] };
}
function pointAt(tr, s) {
  s = ((s % tr.len) + tr.len) % tr.len;
  let i = 1;
  while (i < tr.cum.length - 1 && tr.cum[i] < s) i++;
  const a = tr.pts[i - 1], b = tr.pts[i], f = (s - tr.cum[i - 1]) / ((tr.cum[i] - tr.cum[i - 1]) || 1);
  return { lat: round(a[0] + (b[0] - a[0]) * f, 6), lng: round(a[1] + (b[1] - a[1]) * f, 6), dir: Math.round(bearing(a, b)) };
}

class Fleet {
  constructor(data, now = Date.now()) {
    this.data = data;
    this.vehicles = data.vehicles.map((raw) => this.init(JSON.parse(JSON.stringify(raw)), now));
    this.byId = new Map(this.vehicles.map((v) => [v.id, v]));
  }

  init(v, now) {
    const r = rng(v.id);
    v.isEv = /^ev$/i.test(v.modelinfo.fueltype);
    v.track = makeTrack(v);
    v.s = r() * v.track.len;
    v.phase = r() * 6;
    v.city = Object.assign({ name: v.city }, this.data.cities[v.city]);
    v.noLoc = v.extras.includes('nolocation');
    v.comm = !['noncomm', 'disconnected'].includes(v.status);
    v.lastComm = v.comm ? now : now - (v.silentHours || 48) * HOUR;
    v.kleTs = v.status === 'klenoncomm' ? now - 6 * HOUR : v.lastComm;
    v.sp = 0;
    this.history(v, now);
    if (v.extras.includes('charging')) { v.charging = { start: Math.round(now - 40 * MIN), startsoc: Math.round(v.fl) }; v.fl = Math.min(v.fl + 12, 90); }
    this.tick(v, now, 0);
    return v;
  }

  address(v, r) { return `${pick(r, v.city.places)}, ${v.city.name}, ${v.city.state}`; }

  // Generated history up to now (or up to the last message of a silent vehicle).
  history(v, now) {
    const end = v.lastComm, tank = v.modelinfo.fueltankcapacity || 100;
    const trips = [], fills = [], thefts = [], charges = [], levels = [], alarms = [], overs = [], visits = [];
    let level = v.isEv ? 90 : 80;
    const from = dayStart(now) - HIST_DAYS * DAY;
    const fences = this.data.geofences.filter((g) => g.vehicles.includes(v.id));
    const at = (r) => pointAt(v.track, r() * v.track.len);
    for (let d = 0; d <= HIST_DAYS && !v.noLoc; d++) {
      const base = from + d * DAY, r = rng(v.id * 977 + d * 31 + 7);
      if (!v.isEv && v.pilferage && r() < 0.15) { // fuel drop while parked at night
        const t = Math.round(base + HOUR + r() * 2 * HOUR), litres = round(6 + r() * 10);
        if (t + 10 * MIN < end) {
          const p = at(r), to = level - litres / tank * 100;
          levels.push([t, level], [t + 10 * MIN, to]);
          thefts.push({ starttime: t, endtime: t + 10 * MIN, refuelLitres: litres, startlevel: round(level), endlevel: round(to), lat: p.lat, lng: p.lng, saddress: this.address(v, r) });
          level = to;
        }
      }
      if (v.isEv && level < 60 && base + 30 * MIN < end) { // overnight charge
        const t = base + 30 * MIN, e = Math.round(t + (95 - level) * 1.5 * MIN);
        levels.push([t, level], [e, 95]);
        charges.push({ starttime: t, endtime: e, startsoc: Math.round(level), endsoc: 95 });
        level = 95;
      }
      const n = 2 + Math.floor(r() * 3);
      for (let i = 0; i < n; i++) {
        const st = Math.round(base + 6 * HOUR + i * (14 * HOUR / n) + r() * HOUR);
        const dur = 20 + Math.floor(r() * 80), et = st + dur * MIN;
        if (et > end) break;
        const avg = (v.isEv ? 18 : 24) + r() * 18, km = round(avg * dur / 60);
        const used = v.isEv ? km / v.ev.rangeKm * 100 : km / v.kmpl, pct = v.isEv ? used : used / tank * 100;
        if (level - pct < 20) { // top up before the trip
          const t = st - (v.isEv ? 45 : 25) * MIN, e = st - (v.isEv ? 8 : 15) * MIN, to = v.isEv ? 85 : 92, p = at(r);
          levels.push([t, level], [e, to]);
          if (v.isEv) charges.push({ starttime: t, endtime: e, startsoc: Math.round(level), endsoc: to });
          else fills.push({ starttime: t, endtime: e, refuelLitres: round((to - level) / 100 * tank), startlevel: round(level), endlevel: to, lat: p.lat, lng: p.lng, saddress: this.address(v, r) });
          level = to;
        }
        const a = at(r), b = at(r);
        const trip = { starttime: st, endtime: et, tripduration: dur, tripdistance: km, fuelused: round(used),
          saddress: this.address(v, r), eaddress: this.address(v, r), avgspeed: round(avg), maxspeed: Math.round(avg + 15 + r() * 25),
          slat: a.lat, slng: a.lng, elat: b.lat, elng: b.lng, startlevel: round(level), endlevel: round(level - pct) };
        trips.push(trip);
        levels.push([st, level], [et, level - pct]);
        level -= pct;
        if (r() < 0.6) {
          const custom = r() < 0.3, p = at(r);
          alarms.push({ custom, alarmtype: pick(r, this.data.alarmTypes[custom ? 'custom' : 'standard']), time: Math.round(st + r() * dur * MIN),
            lat: p.lat, lng: p.lng, speed: round(avg + (r() - 0.5) * 20), address: trip.saddress, carb: v.cb, devb: 4.1 });
        }
        if (r() < 0.4) {
          const t = Math.round(st + r() * (dur - 10) * MIN), sec = 15 + Math.floor(r() * 240);
          overs.push({ starttime: t, endtime: t + sec * 1000, duration: sec, startSpeed: 62 + Math.floor(r() * 12),
            maxspeed: 70 + Math.floor(r() * 36), endspeed: 55 + Math.floor(r() * 15), saddress: trip.saddress, eaddress: trip.eaddress });
        }
      }
      for (const g of fences) {
        if (r() < 0.25) continue;
        for (let k = 1 + Math.floor(r() * 2); k > 0; k--) {
          const entry = Math.round(base + (7 + r() * 11) * HOUR), exit = entry + Math.round((15 + r() * 100) * MIN);
          if (exit < end) visits.push({ fenceid: g.fenceid, entrytime: entry, exittime: exit });
        }
      }
    }
    let odo = v.odo - trips.reduce((s, t) => s + t.tripdistance, 0);
    for (const t of trips) { t.startodo = round(odo); odo += t.tripdistance; t.endodo = round(odo); }
    visits.sort((a, b) => a.entrytime - b.entrytime);
    // DTCs: a few resolved ones over the last year, plus the active codes of MIL vehicles.
    const r = rng(v.id * 13), dtc = [];
    for (let i = 3 + Math.floor(r() * 4); i > 0; i--) {
      const c = pick(r, this.data.dtcCodes), trig = Math.round(now - (2 + r() * 360) * DAY);
      dtc.push({ code: c.code, desc: c.desc, triggered: { time: trig }, resolved: { time: Math.round(trig + (1 + r() * 72) * HOUR) } });
    }
    for (const code of v.mil || []) {
      const c = this.data.dtcCodes.find((x) => x.code === code) || { code, desc: 'Unknown fault' };
      dtc.push({ code: c.code, desc: c.desc, triggered: { time: Math.round(now - (1 + r() * 4) * DAY) }, resolved: null });
    }
    v.fl = v.noLoc ? 60 : level;
    Object.assign(v, { trips, fills, thefts, charges, levels, alarms, overs, visits, dtc });
  }

  // Live simulation step: running vehicles move along their tracks; the charging one charges.
  tick(v, now, dtMs) {
    if (v.status === 'running') {
      v.sp = round(Math.max(8, (v.isEv ? 28 : 38) + 14 * Math.sin(v.phase += dtMs / 9000)));
      const km = v.sp * dtMs / HOUR;
      v.s += km * 1000;
      v.odo += km;
      const pct = v.isEv ? km / v.ev.rangeKm * 100 : km / v.kmpl / v.modelinfo.fueltankcapacity * 100;
      v.fl = v.fl - pct < 12 ? 90 : v.fl - pct; // refuelled/recharged off-screen
    } else v.sp = 0;
    if (v.charging) v.fl = Math.min(100, v.fl + dtMs / MIN * 0.5);
    if (v.comm) v.lastComm = now;
    if (v.status !== 'klenoncomm') v.kleTs = v.lastComm;
    const p = pointAt(v.track, v.s);
    if (v.sp > 0 || v.pos === undefined) { v.pos = p; }
  }

  buckets(v) {
    const ids = [BUCKET[v.status]];
    if (!v.noLoc) ids.push(2);
    for (const x of v.extras) if (BUCKET[x] && x !== 'charging') ids.push(BUCKET[x]);
    if (v.isEv) {
      const s = v.fl;
      ids.push(s >= 99.5 ? 26 : s >= 75 ? 25 : s >= 50 ? 24 : s >= 25 ? 23 : 22);
      if (v.charging) ids.push(31);
    } else ids.push(v.cb >= 12.4 ? 19 : v.cb >= 12.0 ? 18 : v.cb >= 11.5 ? 17 : 12);
    return ids.map((id) => ({ bucketid: id })); // BucketListModel's wire name
  }

  stats(list) {
    const count = new Map(STATS.map(([k]) => [k, 0]));
    for (const v of list) for (const b of this.buckets(v)) if (count.has(b.bucketid)) count.set(b.bucketid, count.get(b.bucketid) + 1);
    count.set(2, list.length);
    return STATS.map(([key, text]) => ({ key, text, count: count.get(key) }));
  }

  vm(v) {
    return { chassisno: v.chassisno, deviceinfo: v.deviceinfo, modelinfo: v.modelinfo, odofrom: v.odofrom,
      odocalibration: v.odocalibration, vehicleno: v.vehicleno };
  }

  calib(v) {
    const c = v.odocalibration;
    if (typeof c === 'string') return +(c.split(',')[1] || 0);
    return Array.isArray(c) && c.length ? +c[0][1] : 0;
  }

  // One vehicle in the short keys GprsModel reads.
  gprs(v, withInfo) {
    const now = Date.now(), last = v.lastComm, hasKle = v.deviceinfo.some((d) => d.bindtag === 'LOCK_UNLOCK');
    const o = { vp: v.id, sp: v.sp, uts: last, gpts: last, cb: v.cb, db: v.comm ? 4.1 : 3.6, fl: round(v.fl),
      ig: v.status === 'running' ? 1 : 0, im: v.status === 'immobilized' ? 1 : 0, od: round(v.odo), sod: round(v.odo),
      cod: round(v.odo), odc: round(v.odo - this.calib(v)), mil: v.extras.includes('mil') ? 1 : 0, nc: v.comm ? 0 : 1,
      ta: v.extras.includes('tampered') ? 1 : 0, dops: 0, pn: v.extras.includes('panic') ? 1 : 0, millist: v.mil || [],
      bci: this.buckets(v),
      dte: String(Math.round(v.isEv ? v.fl / 100 * v.ev.rangeKm : v.fl / 100 * v.modelinfo.fueltankcapacity * v.kmpl)) };
    if (!v.noLoc) Object.assign(o, { lt: v.pos.lat, ln: v.pos.lng, dr: v.pos.dir, gts: v.extras.includes('nogpsfix') ? now - 3 * HOUR : last, add: this.address(v, () => (v.s / v.track.len) % 1) });
    if (hasKle) o.kts = v.kleTs;
    if (v.deviceinfo.some((d) => d.bindtag === 'CAN') || v.isEv) { o.cts = last; o.cpts = last; }
    if (v.isEv) o.bv = round(v.ev.packV * (0.9 + 0.15 * v.fl / 100));
    if (withInfo) o.vm = this.vm(v);
    return o;
  }

  // Trip sheet (BindData) built from the template: time offsets are minutes from `ref`.
  bindData(v, ref, base) {
    const t = this.data.tripSheet, ms = (o) => Object.fromEntries(Object.entries(o).map(([k, m]) => [k, m == null ? null : ref + m * MIN]));
    return { salesOrder: t.salesOrder + v.id, driverPhoto: `${base}/img/driver.png`, truckPhoto: `${base}/img/truck.png`,
      tripDetails: Object.assign({}, t.tripDetails, { LRNumber: t.tripDetails.LRNumber + v.id }),
      time: ms(t.time), duration: Object.fromEntries(Object.entries(t.duration).map(([k, m]) => [k, m * MIN])),
      loadDetails: t.loadDetails, truckOwnerDetails: t.truckOwnerDetails, transporterDetails: t.transporterDetails };
  }

  // One CAN frame in the field names of the app's CANRT model.
  can(v, base) {
    const run = v.status === 'running', now = Date.now(), w = Math.sin(now / 7000 + v.id);
    const o = { vp: v.id, uts: now, rsp: v.sp, fl: round(v.fl), od: round(v.odo), odc: round(v.odo - this.calib(v)),
      cb: v.cb, db: 4.1, hl: run ? 1 : 0, dlks: run ? 1 : 0, sb: run ? 1 : 0, pb: run ? 0 : 1, ml: v.extras.includes('mil') ? 1 : 0,
      ac: run ? 1 : 0, eco: 1, bcs: v.charging ? 1 : 0 };
    if (v.isEv) {
      Object.assign(o, { rp: Math.round(v.sp * 60), mtrtmp: Math.round(run ? 58 + 4 * w : 34), ctrtmp: Math.round(run ? 49 + 3 * w : 32),
        battmp: Math.round(31 + 3 * w), minct: 29, ct: Math.round(33 + 2 * w), btv: round(v.ev.packV * (0.9 + 0.15 * v.fl / 100)),
        cr: round(v.charging ? 18 + w : run ? -(20 + 15 * Math.abs(w)) : -0.4), mincellv: (3.2 + v.fl / 100 * 0.9).toFixed(2),
        maxcellv: (3.25 + v.fl / 100 * 0.9).toFixed(2), dte: Math.round(v.fl / 100 * v.ev.rangeKm), soh: v.ev.soh, chc: v.ev.chc,
        kwh: round(v.ev.kwh * v.fl / 100, 2) });
    } else {
      Object.assign(o, { rp: run ? Math.round(900 + v.sp * 32 + 150 * w) : 0, ap: run ? Math.round(25 + 20 * Math.abs(w)) : 0,
        bp: run && w < -0.7 ? 1 : 0, cp: run && w > 0.9 ? 1 : 0, et: run ? Math.round(88 + 3 * w) : 40,
        dte: Math.round(v.fl / 100 * v.modelinfo.fueltankcapacity * v.kmpl) });
      if (/cng/i.test(v.modelinfo.fueltype)) o.gas = Math.round(v.fl);
    }
    if (v.tripSheet) o.ti = this.bindData(v, now, base);
    return o;
  }

  // --- history look-ups used by the report endpoints ---
  inRange(list, s, e, k1 = 'starttime', k2 = 'endtime') { return list.filter((x) => x[k1] < e && (x[k2] ?? x[k1]) >= s); }

  interp(pts, t, after) { // pts: [[t, value]] sorted
    if (!pts.length) return after;
    if (t <= pts[0][0]) return pts[0][1];
    for (let i = 1; i < pts.length; i++) {
      if (t <= pts[i][0]) { const [t0, a] = pts[i - 1], [t1, b] = pts[i]; return a + (b - a) * (t - t0) / ((t1 - t0) || 1); }
    }
    return after;
  }

  odoAt(v, t) {
    const pts = v.trips.flatMap((x) => [[x.starttime, x.startodo], [x.endtime, x.endodo]]);
    return this.interp(pts, t, v.odo);
  }

  // Sampled points for the graph endpoints: kind is 'gps', 'rpm' or 'fuel'.
  graph(v, kind, s, e, n) {
    const now = Date.now(), out = [];
    e = Math.min(e, now);
    if (v.noLoc || e <= s) return out;
    n = Math.max(2, Math.min(n || 100, 1000));
    const o0 = this.odoAt(v, s);
    for (let i = 0; i < n; i++) {
      const t = Math.round(s + (e - s) * i / (n - 1)), trip = v.trips.find((x) => x.starttime <= t && x.endtime >= t);
      const live = t > now - 5 * MIN && v.status === 'running';
      const speed = trip ? round(Math.max(5, trip.avgspeed + 9 * Math.sin(t / 6e4 + v.id))) : live ? v.sp : 0;
      if (kind === 'rpm') out.push({ time: t, rpm: speed ? Math.round(v.isEv ? speed * 60 : 900 + speed * 32) : 0 });
      else if (kind === 'fuel') out.push({ time: t, fuel: round(this.interp(v.levels, t, v.fl)) });
      else {
        const odo = this.odoAt(v, t), h = rng(Math.floor(t / 6e4) + v.id)();
        out.push({ time: t, speed, odo: round(odo), distance: round(odo - o0), signal: 14 + Math.floor(h * 17),
          vehiclebattery: round(speed ? v.cb + 1.2 : v.cb, 2), devicebattery: round(4.0 + h * 0.15, 2) });
      }
    }
    return out;
  }
}

module.exports = { Fleet, MIN, HOUR, DAY, dayStart, round };
