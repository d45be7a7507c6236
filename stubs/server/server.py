"""Stand-in for the app's PHP back end (https://api.example/php/, app.example, events.example: one
server under three names) and for FCM's send endpoint (https://fcm.googleapis.com/fcm/send).

Python 3 standard library only. Listens on port 443 of 127.0.0.1 (or of GAMERZ_ADDR) with the certificate that start.sh makes
in run/. At start (and on /reset) it fills a fresh sqlite store run/gamerz.db from seed.json beside
it; every answer is computed from that store and the request, and what the app saves shows in
later answers. Images named in answers point back here (/images/<name>): uploads as stored, the
rest plain placeholder PNGs. FCM messages are only recorded (GET /fcm/messages?to=<token>), and so are
the hosts' player reviews (GET /feedback). GET /down?page=<page> makes that PHP page answer 503, as an
unreachable back end would, until /reset; the tests use it for the app's error paths.
"""

import base64
import json
import math
import os
import re
import sqlite3
import ssl
import struct
import threading
import zlib
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'run')
IMAGES = 'https://api.example/images/'
# The values of the app's arrays privacy_Options / privacy_msg_Options and distance_bw_metrics.
PRIVACY = ('Everyone', 'My contacts', 'Nobody')
METRICS = ('Km', 'Miles')
KM_PER_MILE = 1.609344
DEFAULTS = {'pic_privacy': 'Everyone', 'age_privacy': 'Everyone', 'chat_privacy': 'Everyone',
            'metrics': 'Km', 'location_privacy': 'Everyone', 'interest_privacy': 'Everyone',
            'notification_status': 'on'}

SCHEMA = """
create table players(id text primary key, name, mobile, uid, image, dob, gender, city, about,
  pic_privacy, age_privacy, chat_privacy, metrics, location_privacy, interest_privacy, notification_status);
create table interests(player_id, game, level);
create table games(name primary key, type, icon);
create table grounds(id integer primary key, name, area, city, address, lat real, lng real, description,
  ratings, comments, image, thumb, public, game_type, player_id);
create table events(id integer primary key, game, title, description, date, time, duration, ground_type,
  ground_id, host_id, feedback_done integer default 0);
create table event_players(event_id, player_id);
create table feedback(id integer primary key, event_id, host_id, players_list, at);
create table app_feedback(id integer primary key, email, description, images, at);
create table images(name primary key, mime, data blob);
create table fcm(id integer primary key, token, body, at);
"""

lock = threading.Lock()
db = None
down = set()
seed = None


def load():
    """Opens a fresh store and fills it from seed.json; event days count from today."""
    global db, seed
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        seed = json.load(f)
    path = os.path.join(RUN, 'gamerz.db')
    if db:
        db.close()
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path, check_same_thread=False)
    db.row_factory = sqlite3.Row
    db.executescript(SCHEMA)
    for g in seed['games']:
        db.execute('insert into games values (?,?,?)', (g['name'], g['type'], g['icon']))
    for p in seed['players']:
        add_player(p['id'], p['name'], p['mobile'], p['uid'], p['image'], p['dob'], p['gender'], p['city'],
                   p['about'], p.get('privacy', {}))
        for game, level in p['interests']:
            db.execute('insert into interests values (?,?,?)', (p['id'], game, level))
    for g in seed['grounds']:
        db.execute('insert into grounds values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
                   (g['id'], g['name'], g['area'], g['city'], g['address'], g['lat'], g['lng'], g['description'],
                    g['ratings'], g['comments'], g['image'], g['image'], g['public'], g['game_type'], g['player_id']))
    today = date.today()
    for e in seed['events']:
        db.execute('insert into events values (?,?,?,?,?,?,?,?,?,?,?)',
                   (e['id'], e['game'], e['title'], e['description'], (today + timedelta(days=e['day'])).isoformat(),
                    e['time'] + ':00', e['duration'], e.get('ground_type', 'Public'), e['ground'], e['host'],
                    int(e.get('feedback_done', False))))
        for pid in [e['host']] + e['players']:
            db.execute('insert into event_players values (?,?)', (e['id'], pid))
    db.commit()


# ---- helpers -------------------------------------------------------------------------------

def add_player(pid, name, mobile, uid, image, dob='', gender='', city='', about='', privacy={}):
    """Stores a player; privacy settings not given take the defaults (DEFAULTS is in column order)."""
    db.execute('insert into players values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
               (pid, name, mobile, uid, image, dob, gender, city, about, *dict(DEFAULTS, **privacy).values()))


def point(q, lng='long'):
    """The request's lat and longitude (under lng) as numbers; None when either is missing."""
    try:
        return float(q.get('lat')), float(q.get(lng))
    except (TypeError, ValueError):
        return None

def img(name):
    return name if not name or name.startswith('http') else IMAGES + name


def km(lat1, lng1, lat2, lng2):
    """Great-circle distance in km (haversine)."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def num(text):
    """Leading number of a text such as '10', '10 Km' or '7.5'; None when there is none."""
    m = re.match(r'\s*(\d+(?:\.\d+)?)', text or '')
    return float(m.group(1)) if m else None


def player(pid):
    return db.execute('select * from players where id = ?', (pid or '',)).fetchone()


def privacy(p):
    return {k: p[k] for k in DEFAULTS}


def contacts(pid):
    """Ids of the players who share an event with pid."""
    rows = db.execute('select distinct b.player_id from event_players a join event_players b '
                      'on a.event_id = b.event_id where a.player_id = ? and b.player_id <> ?', (pid, pid))
    return {r[0] for r in rows}


EVENT_SQL = ('select e.*, g.name ground_name, g.area, g.city, g.address, g.lat, g.lng, g.image ground_image, '
             'g.ratings, g.comments, g.description g_description, gm.icon from events e '
             'join grounds g on g.id = e.ground_id left join games gm on gm.name = e.game ')


def events(where='', args=()):
    return db.execute(EVENT_SQL + where + ' order by e.date, e.time, e.id', args).fetchall()


def span(e):
    start = datetime.fromisoformat(e['date'] + 'T' + e['time'])
    h, _, m = (e['duration'] or '0:0').partition(':')
    return start, start + timedelta(hours=int(h or 0), minutes=int(m or 0))


def state(e):
    start, end = span(e)
    now = datetime.now()
    return 'Completed' if end < now else 'On Progress' if start <= now else 'Upcoming'


def members(event_id):
    return db.execute('select p.* from event_players ep join players p on p.id = ep.player_id '
                      'where ep.event_id = ? order by ep.rowid', (event_id,)).fetchall()


def in_range(q, metrics):
    """Events not yet over within the asked distance of lat/long, with their distance in km.
    distanz is a number, a number with a unit ('10 Km'), or 'distans' for the default."""
    d = num(q.get('distanz'))
    d = d if d is not None else seed['default_distance']
    unit = (q.get('distanz') or '').lower()
    miles = 'mile' in unit or ('km' not in unit and metrics == 'Miles')
    spot = point(q)
    if not spot:
        return d, []
    lat, lng = spot
    found = []
    for e in events():
        dist = km(lat, lng, e['lat'], e['lng'])
        if dist <= d * (KM_PER_MILE if miles else 1) and state(e) != 'Completed':
            found.append((e, dist))
    return d, found


def store_image(name, b64):
    data = base64.b64decode(b64 or '')
    if not data:
        return ''
    mime = 'image/png' if data[:4] == b'\x89PNG' else 'image/jpeg'
    db.execute('insert or replace into images values (?,?,?)', (name, mime, data))
    return name


def placeholder(name):
    """A plain 64x64 PNG whose colour follows the name."""
    c = zlib.crc32(name.encode())
    rgb = bytes([64 + (c & 127), 64 + (c >> 8 & 127), 64 + (c >> 16 & 127)])
    raw = b''.join(b'\x00' + rgb * 64 for _ in range(64))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# ---- the PHP pages -------------------------------------------------------------------------

def player_info(q):
    p = player(q.get('playerid'))
    if not p:
        return {'Response_message': 'Player not found'}
    pid = p['id']
    mine = events('where e.id in (select event_id from event_players where player_id = ?)', (pid,))
    past = [e for e in mine if state(e) == 'Completed']
    awaiting = [e for e in past if e['host_id'] == pid and not e['feedback_done']]
    today = date.today()

    def card(e):
        days = (date.fromisoformat(e['date']) - today).days
        return {'Game': e['game'], 'Date': e['date'], 'image': img(e['icon']), 'Ground_Name': e['ground_name'],
                'Title': e['title'], 'Event_Id': str(e['id']), 'Days': '%d days' % days, 'status': state(e)}
    upcoming = [e for e in mine if state(e) != 'Completed']
    return {'Response_message': 'success', 'total_detail': {
        'Response_message': {'status': 'true' if awaiting else 'false', 'events': [
            {'Title': e['title'], 'Date': e['date'], 'Time': e['time'], 'Ground_Name': e['ground_name'],
             'Address': e['address'], 'Event_Id': str(e['id']),
             'Joined_users': [{'Name': m['name'], 'player_id': m['id'], 'Profile_Image': img(m['image'])}
                              for m in members(e['id']) if m['id'] != pid]} for e in awaiting]},
        'userdetails': {'DOB': p['dob'], 'Gender': p['gender'], 'City': p['city'], 'About': p['about'],
                        'Name': p['name'], 'Profile_Image': img(p['image']), 'privacysettings': privacy(p)},
        'Interests': [{'Game': r['game'], 'Level': r['level']} for r in
                      db.execute('select * from interests where player_id = ? order by rowid', (pid,))],
        'Event_history': [{'Game': e['game'], 'Ground_Name': e['ground_name'], 'Date': e['date'], 'Time': e['time'],
                           'Event_Id': str(e['id']), 'image': img(e['ground_image']), 'Event_status': 'Completed'}
                          for e in reversed(past)],
        'joined_events': [card(e) for e in upcoming if e['host_id'] != pid],
        'Organized_events': [card(e) for e in upcoming if e['host_id'] == pid],
        'Mutual_contacts': [{'u_id': c['uid'], 'Player_name': c['name'], 'Player_id': c['id'],
                             'Image': img(c['image']), 'Mobile_no': c['mobile']}
                            for c in map(player, sorted(contacts(pid), key=int))]}}


def events_page(q):
    p = player(q.get('playerid'))
    metrics = p['metrics'] if p else 'Km'
    d, found = in_range(q, metrics)
    sort = q.get('gamesorted') or 'gamesorted'
    if sort != 'gamesorted':
        try:
            games = set(json.loads(sort))
        except ValueError:
            games = {sort}
        found = [f for f in found if f[0]['game'] in games]
    size = seed['page_size']
    page = int(num(q.get('loading_events')) or 0)
    found = found[page * size:(page + 1) * size]
    return {'Response_message': 'success' if found else 'No events found',
            'key': metrics.lower(), 'limits': [str(x) for x in seed['limits']],
            'selected_distance': {'set_distance': '%g' % d},
            'Name': [{'Id': str(e['id']), 'lat': str(e['lat']), 'lng': str(e['lng']), 'icon': img(e['icon']),
                      'Game': e['game'], 'Ground': e['ground_name'], 'Date': e['date'], 'Time': e['time'][:5],
                      'Area': e['area'], 'Event_description': e['description'], 'Event_title': e['title'],
                      'Distance': str(round(dist, 3))} for e, dist in found]}


def game_names(q):
    _, found = in_range(q, 'Km')
    return {'Response_message': 'success', 'sorted_list': sorted({e['game'] for e, _ in found})}


def event_details(q):
    e = (events('where e.id = ?', (q.get('eventid'),)) or [None])[0]
    if not e:
        return {'Response_message': 'Event not found'}
    host = player(e['host_id'])
    ms = members(e['id'])
    return {'Response_message': 'success', 'Details': {
        'event_details': {'Event_Id': str(e['id']), 'Game': e['game'], 'Event_title': e['title'],
                          'Event_description': e['description'], 'Date': e['date'], 'Time': e['time'],
                          'Duration': e['duration'], 'Ground_Type': e['ground_type'], 'Ground_Name': e['ground_name'],
                          'Area': e['area'], 'City': e['city'], 'Address': e['address'], 'lat': str(e['lat']),
                          'lng': str(e['lng']), 'Game_icon': img(e['icon']), 'Player_id': e['host_id'],
                          'Host_name': host['name'] if host else '', 'Event_status': state(e),
                          'Players_count': str(len(ms))},
        'user_details': [{'Name': m['name'], 'Player_Id': m['id'], 'Image_url': img(m['image']), 'fb_id': m['uid'],
                          'privacysettings': privacy(m)} for m in ms],
        'ground_details': {'Ground_Name': e['ground_name'], 'Area': e['area'], 'City': e['city'],
                           'Address': e['address'], 'Ratings': e['ratings'], 'Comments': e['comments'],
                           'GroundImg': img(e['ground_image']), 'g_description': e['g_description']}}}


def privacy_info(q):
    t = player(q.get('target_id'))
    if not t:
        return {'Response_message': 'Player not found'}
    viewer = q.get('player_id') or ''
    near = viewer == t['id'] or t['id'] in contacts(viewer)

    def seen(setting):
        return 'visible' if setting == 'Everyone' or (setting == 'My contacts' and near) else 'Invisible'
    return {'Response_message': 'success', 'privacy_info': {
        'privacy_image': seen(t['pic_privacy']), 'privacy_age': seen(t['age_privacy']),
        'privacy_interest': seen(t['interest_privacy']), 'privacy_location': seen(t['location_privacy']),
        'privacy_message': seen(t['chat_privacy'])}}


def privacy_settings(q):
    if not player(q.get('playerid')):
        return 'Player not found'
    names = {'profile_pic': 'pic_privacy', 'age': 'age_privacy', 'contact': 'chat_privacy',
             'interest': 'interest_privacy', 'location': 'location_privacy', 'distance': 'metrics'}
    values = {}
    for param, column in names.items():
        allowed = METRICS if column == 'metrics' else PRIVACY
        if q.get(param) not in allowed:
            return 'Invalid value for %s' % param
        values[column] = q[param]
    if (q.get('notification') or '').lower() not in ('on', 'off'):
        return 'Invalid value for notification'
    values['notification_status'] = q['notification'].lower()
    db.execute('update players set ' + ', '.join(c + ' = ?' for c in values) + ' where id = ?',
               list(values.values()) + [q['playerid']])
    return 'success'


def game_list(q):
    rows = db.execute('select * from games order by rowid').fetchall()
    return {kind: [{'Game': g['name']} for g in rows if g['type'] == kind] for kind in ('Outdoor', 'Indoor')}


def list_of_games(q):
    return {'Name': [{'Game': g['name']} for g in db.execute('select * from games order by type desc, rowid')]}


def grounds_near(q):
    spot = point(q)
    if not spot:
        return {'status': 'Location needed', 'Name': []}
    lat, lng = spot
    rows = db.execute("select * from grounds where public = 'yes' or player_id = ?", (q.get('player_id'),))
    near = sorted((km(lat, lng, g['lat'], g['lng']), g['id'], g) for g in rows)
    near = [g for d, _, g in near if d <= seed['grounds_radius_km']]
    return {'status': 'success' if near else 'No grounds near you', 'Name': [
        {'Ground': g['name'], 'lati': str(g['lat']), 'long': str(g['lng']), 'Area': g['area'], 'City': g['city'],
         'Address': g['address'], 'Ground_img': img(g['thumb'])} for g in near]}


def new_event(q):
    def fail(why):
        return {'Response_message': why, 'game_type': '', 'event_id': ''}
    pid = q.get('player_id')
    game = db.execute('select name from games where lower(name) = lower(?)',
                      ((q.get('Game') or '').strip(),)).fetchone()
    if not player(pid):
        return fail('Player not found')
    if not game:
        return fail('Unknown game')
    day = None
    for form in ('%d/%m/%Y', '%Y-%m-%d', '%d-%m-%Y'):
        try:
            day = datetime.strptime((q.get('Date') or '').strip(), form).date()
            break
        except ValueError:
            pass
    t = re.search(r'(\d{1,2}):(\d{2})', q.get('Time') or '')
    if not day or not t:
        return fail('Invalid date or time')
    hour = int(t.group(1))
    if 'PM' in q['Time'].upper() and hour < 12:
        hour += 12
    elif 'AM' in q['Time'].upper() and hour == 12:
        hour = 0
    duration = (q.get('Duration') or '').strip()
    if not re.fullmatch(r'\d+:\d+', duration):
        return fail('Invalid duration')
    name = (q.get('Ground_Name') or '').strip()
    spot = point(q)
    grounds = db.execute('select * from grounds where lower(name) = lower(?)', (name,)).fetchall()
    if not grounds:
        return fail('Unknown ground')
    if spot:
        grounds.sort(key=lambda g: km(spot[0], spot[1], g['lat'], g['lng']))
    ground = grounds[0]['id']
    kind = 'Private' if (q.get('Ground_Type') or '').strip().lower() == 'private' else 'Public'
    eid = db.execute('insert into events (game, title, description, date, time, duration, ground_type, ground_id, '
                     'host_id) values (?,?,?,?,?,?,?,?,?)',
                     (game[0], q.get('Event_title') or '', q.get('desc') or '', day.isoformat(),
                      '%02d:%02d:00' % (hour % 24, int(t.group(2))),
                      duration, kind, ground, pid)).lastrowid
    db.execute('insert into event_players values (?,?)', (eid, pid))
    return {'Response_message': 'success', 'game_type': kind, 'event_id': str(eid)}


def ground_profile(q):
    spot = point(q, 'lng')
    if not spot:
        return 'Pick the ground location'
    lat, lng = spot
    if not (q.get('Ground_Name') or '').strip():
        return 'Enter the ground name'
    gid = db.execute('insert into grounds (name, area, city, address, lat, lng, description, ratings, comments, '
                     "public, game_type, player_id) values (?,?,?,?,?,?,?,'0','',?,?,?)",
                     (q['Ground_Name'].strip(), q.get('Area', ''), q.get('City', ''), q.get('Address', ''), lat, lng,
                      q.get('Description', ''), (q.get('GroundType') or 'yes').lower(),
                      (q.get('GameType') or 'outdoor').lower(), q.get('Player_Id'))).lastrowid
    image = store_image('ground_%d.jpg' % gid, q.get('Image')) or 'ground_%d.png' % gid
    thumb = store_image('ground_%d_thumb.jpg' % gid, q.get('thumbnailGround')) or image
    db.execute('update grounds set image = ?, thumb = ? where id = ?', (image, thumb, gid))
    return 'success'


def profile(q):
    p = player(q.get('playerid'))
    if not p:
        return {'Response_message': 'Player not found'}
    age = ''
    if p['dob']:
        born, today = date.fromisoformat(p['dob']), date.today()
        age = str(today.year - born.year - ((today.month, today.day) < (born.month, born.day)))
    return {'Response_message': 'success', 'Fb_name': p['name'], 'Fb_age': age, 'Mobile_no': p['mobile'],
            'Fb_gender': p['gender'], 'Fb_image': img(p['image'])}


def update_profile(q):
    if not player(q.get('playerid')):
        return 'Player not found'
    try:
        chosen = json.loads(q.get('GameList') or '[]')
    except ValueError:
        return 'Invalid GameList'
    db.execute('update players set city = ?, about = ? where id = ?', (q.get('city', ''), q.get('about', ''),
                                                                      q['playerid']))
    db.execute('delete from interests where player_id = ?', (q['playerid'],))
    # GameList is Gson's form of the app's SelectedInterest list: [{"Game": .., "Level": ..}].
    db.executemany('insert into interests values (?,?,?)',
                   [(q['playerid'], i.get('Game', ''), i.get('Level', '')) for i in chosen])
    return 'success'


def player_feedback(q):
    host, listed = q.get('hostID'), q.get('playersList') or 'default'
    ids = {q.get('Event_id') or ''}
    if listed != 'default':
        try:
            # Gson's form of the app's ReviewDetails list; each review names its event in eventId.
            ids |= {str(r.get('eventId')) for r in json.loads(listed)}
        except (ValueError, AttributeError):
            return 'Invalid playersList'
    done = [i for i in ids if db.execute('select 1 from events where id = ? and host_id = ?', (i, host)).fetchone()]
    if not done:
        return 'Event not found for this host'
    db.execute('insert into feedback (event_id, host_id, players_list, at) values (?,?,?,?)',
               (q.get('Event_id'), host, listed, datetime.now().isoformat()))
    db.executemany('update events set feedback_done = 1 where id = ?', [(i,) for i in done])
    return 'success'


def app_feedback(q):
    fid = db.execute('insert into app_feedback (email, description, images, at) values (?,?,?,?)',
                     (q.get('E_mailid', ''), q.get('Description', ''), '', datetime.now().isoformat())).lastrowid
    try:
        attached = json.loads(q.get('Feedback_images') or '[]')
    except ValueError:
        attached = []
    names = [store_image('feedback_%d_%d.jpg' % (fid, i), a.get('b')) for i, a in enumerate(attached)]
    db.execute('update app_feedback set images = ? where id = ?', (json.dumps([img(n) for n in names if n]), fid))
    return 'success'


def login(q):
    mobile = re.sub(r'[^\d+]', '', q.get('mobile') or '')
    if not mobile:
        return {'Response_message': 'Enter your mobile number'}
    p = db.execute('select * from players where mobile = ?', (mobile,)).fetchone()
    new = p is None
    if new:
        pid = str(1 + max(int(r[0]) for r in db.execute('select id from players')))
        name = (q.get('name') or '').strip() or 'Player ' + pid
        add_player(pid, name, mobile, 'uid-' + pid, 'player_%s.png' % pid)
        p = player(pid)
    return {'Response_message': 'success', 'player_id': p['id'], 'token': p['uid'], 'Name': p['name'],
            'Image': img(p['image']), 'new_user': 'true' if new else 'false'}


PAGES = {'Player_Info.php': player_info, 'events.php': events_page, 'gameNameRecycle.php': game_names,
         'event_id.php': event_details, 'privacy.php': privacy_info, 'privacy_settings.php': privacy_settings,
         'game_list.php': game_list, 'list_of_games.php': list_of_games, 'Newgame.php': grounds_near,
         'Newgame_details.php': new_event, 'groundprofile.php': ground_profile, 'ed_details.php': profile,
         'update_profile.php': update_profile, 'player_feedback.php': player_feedback,
         'app_feedback.php': app_feedback, 'login.php': login}


# ---- FCM -----------------------------------------------------------------------------------

def fcm_send(body):
    try:
        message = json.loads(body or b'{}')
    except ValueError:
        message = {}
    to = message.get('to') if isinstance(message, dict) else None
    if not to:
        return {'multicast_id': 0, 'success': 0, 'failure': 1, 'canonical_ids': 0,
                'results': [{'error': 'MissingRegistration'}]}
    mid = db.execute('insert into fcm (token, body, at) values (?,?,?)',
                     (to, json.dumps(message), datetime.now().isoformat())).lastrowid
    return {'multicast_id': mid, 'success': 1, 'failure': 0, 'canonical_ids': 0,
            'results': [{'message_id': '0:%d' % mid}]}


def fcm_messages(q):
    rows = db.execute('select * from fcm where token = ? or ? is null order by id', (q.get('to'), q.get('to')))
    return [dict(json.loads(r['body']), id=str(r['id']), at=r['at']) for r in rows]


# ---- HTTP ----------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    timeout = 30

    def parse_request(self):
        # Some app URLs carry raw spaces (e.g. Time=9:05 AM); a lenient server keeps them as %20.
        words = self.raw_requestline.split()
        if len(words) > 3:
            self.raw_requestline = b' '.join([words[0], b'%20'.join(words[1:-1]), words[-1]]) + b'\r\n'
        return super().parse_request()

    def do_GET(self):
        self.answer(b'')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def answer(self, body):
        url = urlsplit(self.path)
        path = re.sub('/+', '/', url.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if self.command == 'POST' and 'json' not in (self.headers.get('Content-Type') or ''):
            q.update({k: v[0] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()})
        with lock:
            try:
                out = self.route(path, q, body)
            except Exception as e:
                db.rollback()
                self.log_error('failed: %r', e)
                out = (500, 'text/plain; charset=utf-8', ('Server error: %r' % e).encode('utf-8'))
            else:
                db.commit()
        if isinstance(out, tuple):
            self.send(*out)
        elif isinstance(out, str):
            self.send(200, 'text/plain; charset=utf-8', out.encode('utf-8'))
        else:
            self.send(200, 'application/json; charset=utf-8', json.dumps(out, ensure_ascii=False).encode('utf-8'))

    def route(self, path, q, body):
        if path.startswith('/php/') and path[5:] in down:
            return 503, 'text/plain; charset=utf-8', b'Service unavailable'
        if path == '/down':
            down.add(q.get('page'))
            return {'Response_message': 'success'}
        if path.startswith('/php/') and path[5:] in PAGES:
            return PAGES[path[5:]](q)
        if path == '/fcm/send':
            return fcm_send(body)
        if path == '/fcm/messages':
            return fcm_messages(q)
        if path == '/feedback':
            return [dict(r) for r in db.execute('select * from feedback order by id')]
        if path.startswith('/images/'):
            row = db.execute('select * from images where name = ?', (path[8:],)).fetchone()
            return (200, row['mime'], row['data']) if row else (200, 'image/png', placeholder(path))
        if path == '/reset':
            down.clear()
            load()
            return {'Response_message': 'success'}
        return 404, 'application/json', b'{"Response_message":"Unknown request"}'

    def send(self, code, kind, data):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    os.makedirs(RUN, exist_ok=True)
    load()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(RUN, 'cert.pem'), os.path.join(RUN, 'key.pem'))
    addr = os.environ.get('GAMERZ_ADDR', '127.0.0.1')
    server = ThreadingHTTPServer((addr, 443), Handler)
    # The handshake runs in each request's thread, so a plain TCP probe cannot stall the server.
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print('stand-in back end on https://%s:443' % addr, flush=True)
    server.serve_forever()
