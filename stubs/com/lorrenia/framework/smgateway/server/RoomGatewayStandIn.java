/*
 * Stand-in for the room gateway that the app's gateway socket (framework smgateway: GatewaySocket,
 * GatewayClient) connects to, which can't be had here: one small TCP server on this machine's
 * loopback for the whole app (party rooms, live rooms, voice rooms). It reads the socket's frames
 * (magic, type, length; request: uid, method, sequence, length, body, Adler-32 checksum), logs
 * users in, keeps each room's members (a room is its type and id), answers joins, leaves, member
 * lists, heartbeats and the server time, and hands each room message on to the room's other
 * members (or to its addressee) as a push. Each room keeps versioned logs of its member changes
 * and of the notices (gifts and the like) that the app's server sends it, tells the members of
 * each new version and answers their incremental sync (a newcomer gets the present member list
 * and the latest version). It keeps each room's messages and seats (the host's and eight more):
 * a member takes a free seat and leaves its own (and its seat when it leaves the room), and each
 * change is a room notice ("room_seat_change") that the members sync. It keeps each room's song
 * list: a member on a seat adds songs (two at most), a member lists them and takes its own off; a
 * manager (the join check says who) takes any off and starts one (the one sung before ends); the
 * one sung ends; with auto play on, the next song starts when none is sung; each change is a
 * "room_seat_song" notice. A method that it
 * does not serve is refused with LOGIC_REQUEST_DENIED. The setting gateway.address ("127.0.0.1:port") points the app at it.
 */
package com.lorrenia.framework.smgateway.server;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.lorrenia.framework.smgateway.k.ChecksumUtils;
import com.lorrenia.framework.smgateway.k.IntCodec;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SeatProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.framework.smgateway.protocol.GatewayPacket;
import com.lorrenia.framework.smgateway.protocol.RequestProtocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoomGatewayStandIn implements AutoCloseable {

    public static final String ADDRESS_SETTING = "gateway.address";

    private static final int MAGIC = 1470577171;
    private static final int LOGIN = 16777474;
    private static final int BEAT = 0x1000101;
    private static final int JOIN_ROOM = 33554689;
    private static final int LEAVE_ROOM = 33554690;
    private static final int ROOM_BEAT = 33554691;
    private static final int ROOM_MESSAGE = 33554697;
    private static final int ROOM_USERS = 33554705;
    private static final int SERVER_TIME = 33554711;
    private static final int PRE_JOIN_ROOM = 33554713;
    private static final int SINGER_STREAM_INFO = 33554708;
    private static final int INCR_SYNC = 33554945;
    private static final int INCR_SYNC_COMMAND = 33554946;
    private static final int INCR_SYNC_V2 = 33554947;
    private static final int JOIN_SEAT = 33555201;
    private static final int QUIT_SEAT = 33555202;
    private static final int GET_SEATS = 33555203;
    private static final int SEAT_AUTO_PLAY = 33555207;
    private static final int SEAT_PLAY_SONG = 33555208;
    private static final int SEAT_DELETE_SONG = 33555209;
    private static final int SEAT_ADD_SONG = 33555210;
    private static final int SEAT_SONG_LIST = 33555211;
    private static final int SEAT_UPDATE_SONG = 33555212;
    /** The song list's refusals, as the room page names them: not a manager, not on a seat, too many songs. */
    private static final int SONG_NOT_AUTH = 102302;
    private static final int SONG_NOT_ON_SEAT = 102304;
    private static final int SONG_USER_FULL = 102305;
    private static final int SONGS_A_MEMBER = 2;
    /** A song's status while it is sung. */
    private static final int SINGING = 2;
    /** A room's seats: the host's, then two rows of four. */
    private static final int[] SEAT_IDS = {100, 101, 102, 103, 104, 201, 202, 203, 204};
    /** The seat changes' types (a member took a seat, or left it). */
    private static final int SEAT_TAKEN = 1;
    private static final int SEAT_LEFT = 2;
    private static final String USER_LIST_SOURCE = "user_list_source";
    private static final String NOTICE_SOURCE = "notice_source";
    /** How long a member list stays fresh: the client asks again after it. */
    private static final long REFRESH_MILLIS = 5000;

    /** Decides whether a user may join a room: 0, or the ret_code (GatewayProto.ei) that refuses it. */
    public interface JoinCheck {
        int check(int roomType, long roomId, long uid, String password);

        /**
         * The pre-join's check (the room's lock): 0, or the ret_code that refuses it. A join that
         * follows it on the same connection brings the password that passed it.
         */
        default int unlocks(int roomType, long roomId, String password) {
            return 0;
        }

        /** The user has left the room (or lost the connection). */
        default void left(int roomType, long roomId, long uid) {
        }

        /** Whether the user manages the room (starts its songs, takes anyone's off its list). */
        default boolean manages(int roomType, long roomId, long uid) {
            return false;
        }

        /** The room's mode as the app's server keeps it (0 a singing room, 1 a multi-voice room). */
        default int roomMode(int roomType, long roomId) {
            return 0;
        }

        /** The user's name as the app's server keeps it, or the name that the join sent for a user it does not know. */
        default String name(long uid, String sent) {
            return sent;
        }
    }

    /** The running gateways by address, for the app's server to read a room's members. */
    private static final Map<String, RoomGatewayStandIn> RUNNING = new ConcurrentHashMap<>();

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** Each room's members by uid; a room is "type:id". */
    private final Map<String, Map<Long, Member>> rooms = new ConcurrentHashMap<>();
    private volatile JoinCheck joinCheck = (roomType, roomId, uid, password) -> 0;
    /** Each room's sync logs by "room/source": packets of versions 1, 2, ... in order. */
    private final Map<String, List<SmGatewayProto.IncrSyncProto>> logs = new ConcurrentHashMap<>();
    /** Each room's messages, in the order sent. */
    private final Map<String, List<GatewayProto.RoomMessageCommand>> messages = new ConcurrentHashMap<>();
    /** Each room's seats by seat id. */
    private final Map<String, Map<Integer, SeatProto.SeatInfo>> seats = new ConcurrentHashMap<>();
    /** Each room's song list, in order. */
    private final Map<String, List<SeatProto.SongItemProto>> songs = new ConcurrentHashMap<>();
    /** The rooms whose next song starts by itself. */
    private final Map<String, Boolean> autoPlay = new ConcurrentHashMap<>();
    private int lastSingId;

    public RoomGatewayStandIn() throws IOException {
        Thread thread = new Thread(this::accept, "gateway-stand-in");
        thread.setDaemon(true);
        thread.start();
        RUNNING.put(address(), this);
    }

    /** The running gateway at address ("127.0.0.1:port"), or null. */
    public static RoomGatewayStandIn at(String address) {
        return address == null ? null : RUNNING.get(address);
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void setJoinCheck(JoinCheck check) {
        joinCheck = check;
    }

    /** The uids of a room's members. */
    public List<Long> members(int roomType, long roomId) {
        Map<Long, Member> room = rooms.get(roomType + ":" + roomId);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.keySet());
    }

    /** The messages sent in a room. */
    public List<GatewayProto.RoomMessageCommand> messages(int roomType, long roomId) {
        return new ArrayList<>(messages.getOrDefault(roomType + ":" + roomId, new ArrayList<>()));
    }

    /** A room's seats, in order. */
    public synchronized List<SeatProto.SeatInfo> seats(int roomType, long roomId) {
        return new ArrayList<>(seatsOf(roomType + ":" + roomId).values());
    }

    private synchronized Map<Integer, SeatProto.SeatInfo> seatsOf(String room) {
        return seats.computeIfAbsent(room, key -> {
            Map<Integer, SeatProto.SeatInfo> free = new LinkedHashMap<>();
            for (int id : SEAT_IDS) {
                free.put(id, SeatProto.SeatInfo.newBuilder().setSeatId(id).build());
            }
            return free;
        });
    }

    /** The user takes a free seat of the room, leaving the one it held: 0, or the code that refuses it. */
    private synchronized int takeSeat(String room, int seatId, SmGatewayCommonProto.UserInfoProto user) {
        SeatProto.SeatInfo seat = seatsOf(room).get(seatId);
        if (seat == null || seat.getUserId() != 0 || seat.getSeatStatus() != 0) {
            return GatewayProto.ei.LOGIC_REQUEST_DENIED_VALUE;
        }
        leaveSeat(room, -1, user);
        seatsOf(room).put(seatId, seat.toBuilder().setUserId(user.getUid()).setUserName(user.getNick()).build());
        recordSeat(room, SEAT_TAKEN, seatId, user);
        return 0;
    }

    /** The user leaves its seat (seatId, or -1 for whichever it holds): 0, or the code that refuses it. */
    private synchronized int leaveSeat(String room, int seatId, SmGatewayCommonProto.UserInfoProto user) {
        for (SeatProto.SeatInfo seat : seatsOf(room).values()) {
            if (seat.getUserId() == user.getUid() && (seatId == -1 || seat.getSeatId() == seatId)) {
                seatsOf(room).put(seat.getSeatId(), seat.toBuilder().clearUserId().clearUserName().build());
                recordSeat(room, SEAT_LEFT, seat.getSeatId(), user);
                return 0;
            }
        }
        return GatewayProto.ei.LOGIC_REQUEST_DENIED_VALUE;
    }

    /** A room's song list, in order. */
    public synchronized List<SeatProto.SongItemProto> songs(int roomType, long roomId) {
        return new ArrayList<>(songs.getOrDefault(roomType + ":" + roomId, new ArrayList<>()));
    }

    /** The user puts a song on the room's list, for the seat that it holds: 0, or the code that refuses it. */
    private synchronized int addSong(String room, SeatProto.SeatSong song, SmGatewayCommonProto.UserInfoProto user) {
        SeatProto.SeatInfo seat = null;
        for (SeatProto.SeatInfo held : seatsOf(room).values()) {
            seat = held.getUserId() == user.getUid() ? held : seat;
        }
        List<SeatProto.SongItemProto> list = songs.computeIfAbsent(room, key -> new ArrayList<>());
        if (seat == null) {
            return SONG_NOT_ON_SEAT;
        }
        if (list.stream().filter(item -> item.getUserId() == user.getUid()).count() >= SONGS_A_MEMBER) {
            return SONG_USER_FULL;
        }
        SeatProto.SongItemProto item = SeatProto.SongItemProto.newBuilder().setSeatId(seat.getSeatId()).setUserId(user.getUid())
                .setUserName(user.getNick()).setSingId(++lastSingId).setSongId(song.getSongId()).setSongName(song.getSongName())
                .setSongDuration(song.getSongDuration()).build();
        list.add(item);
        recordSong(room, SmGatewayProto.SeatSongOp.ADD, item, user.getUid());
        playNext(room, user.getUid());
        return 0;
    }

    /**
     * A change of a room's song (singId): ADD... as SeatSongOp numbers them; PLAY starts it (the
     * song sung before ends), DELETE takes it off (its singer's own, or any for a manager), STOP
     * ends it: 0, or the code that refuses it.
     */
    private synchronized int changeSong(String room, int singId, SmGatewayProto.SeatSongOp op, long uid, boolean manager) {
        List<SeatProto.SongItemProto> list = songs.getOrDefault(room, new ArrayList<>());
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            index = list.get(i).getSingId() == singId ? i : index;
        }
        if (index < 0 || (op == SmGatewayProto.SeatSongOp.DELETE && !manager && list.get(index).getUserId() != uid)
                || (op == SmGatewayProto.SeatSongOp.STOP && list.get(index).getStatus() != SINGING)) {
            return GatewayProto.ei.LOGIC_REQUEST_DENIED_VALUE;
        }
        if (op == SmGatewayProto.SeatSongOp.PLAY) {
            SeatProto.SongItemProto item = list.get(index).toBuilder().setStatus(SINGING).build();
            for (SeatProto.SongItemProto sung : new ArrayList<>(list)) {
                if (sung.getStatus() == SINGING) {
                    list.remove(sung);
                    recordSong(room, SmGatewayProto.SeatSongOp.STOP, sung, uid);
                }
            }
            list.set(list.indexOf(list.stream().filter(song -> song.getSingId() == singId).findFirst().get()), item);
            recordSong(room, op, item, uid);
            return 0;
        }
        recordSong(room, op, list.remove(index), uid);
        playNext(room, uid);
        return 0;
    }

    /** With auto play on and no song sung, the room's first song starts. */
    private void playNext(String room, long uid) {
        List<SeatProto.SongItemProto> list = songs.getOrDefault(room, new ArrayList<>());
        if (autoPlay.getOrDefault(room, false) && !list.isEmpty() && list.stream().noneMatch(song -> song.getStatus() == SINGING)) {
            changeSong(room, list.get(0).getSingId(), SmGatewayProto.SeatSongOp.PLAY, uid, true);
        }
    }

    private void recordSong(String room, SmGatewayProto.SeatSongOp op, SeatProto.SongItemProto item, long uid) {
        record(room, NOTICE_SOURCE, "room_seat_song", SmGatewayProto.SeatSongMsg.newBuilder().setOpUid(uid).setOp(op)
                .setItem(item).build().toByteArray());
    }

    private void recordSeat(String room, int type, int seatId, SmGatewayCommonProto.UserInfoProto user) {
        record(room, NOTICE_SOURCE, "room_seat_change", SmGatewayProto.RoomSeatChangeProto.newBuilder().setType(type)
                .setSeatId(seatId).setOpUid(user.getUid()).setTargetUid(user.getUid()).setOpUserName(user.getNick())
                .setTargetUserName(user.getNick()).build().toByteArray());
    }

    /**
     * A notice of the app's server to a room (type "send_gift", "send_prop", "barrage",
     * "common_msg"...; data the notice's protobuf): the members sync it as the next version.
     */
    public void notice(int roomType, long roomId, String type, byte[] data) {
        record(roomType + ":" + roomId, NOTICE_SOURCE, type, data);
    }

    /** Adds a packet to a room's log of that source and tells the room's members of its version. */
    private void record(String room, String source, String type, byte[] data) {
        long version;
        synchronized (this) {
            List<SmGatewayProto.IncrSyncProto> log = logs.computeIfAbsent(room + "/" + source, key -> new ArrayList<>());
            version = log.size() + 1;
            log.add(SmGatewayProto.IncrSyncProto.newBuilder().setVersion(version).setType(type)
                    .setData(ByteString.copyFrom(data)).build());
        }
        String[] key = room.split(":");
        byte[] command = GatewayProto.IncrSyncCommand.newBuilder().setRoomType(Integer.parseInt(key[0]))
                .setUuid(Long.parseLong(key[1])).setSource(source).setVersion(version).build().toByteArray();
        Map<Long, Member> members = rooms.get(room);
        if (members != null) {
            for (Member member : members.values()) {
                member.connection.push(INCR_SYNC_COMMAND, command);
            }
        }
    }

    /**
     * A room's changes of that source after a version; a member that has none yet (version 0, or
     * one that the room never reached) gets the present state at the latest version: the member
     * list ("init"), or the notices since it joined (joinedAt: the room's notice version then, -1
     * for one that is not in the room), or nothing to catch up ("empty").
     */
    private synchronized GatewayProto.IncrSyncResponse sync(int roomType, long roomId, String source, long after, long joinedAt) {
        String room = roomType + ":" + roomId;
        List<SmGatewayProto.IncrSyncProto> log = logs.getOrDefault(room + "/" + source, new ArrayList<>());
        GatewayProto.IncrSyncResponse.Builder answer = GatewayProto.IncrSyncResponse.newBuilder().setBase(
                GatewayProto.BaseResponse.newBuilder().setRetCode(0).build())
                .setReqDataAfterVersion(after).setSource(source).setUuid(roomId);
        if (after == 0 && NOTICE_SOURCE.equals(source) && joinedAt >= 0 && joinedAt < log.size()) {
            return answer.addAllPackets(log.subList((int) joinedAt, log.size())).build();
        }
        if (after > 0 && after <= log.size()) {
            return answer.addAllPackets(log.subList((int) after, log.size())).build();
        }
        SmGatewayProto.IncrSyncProto.Builder present = SmGatewayProto.IncrSyncProto.newBuilder().setVersion(log.size());
        if (USER_LIST_SOURCE.equals(source)) {
            Map<Long, Member> members = rooms.getOrDefault(room, new ConcurrentHashMap<>());
            SmGatewayProto.RoomUsersProto.Builder users = SmGatewayProto.RoomUsersProto.newBuilder().setOnlineUser(members.size());
            for (Member member : members.values()) {
                users.addAddUsers(member.info);
            }
            present.setType("init").setData(users.build().toByteString());
        } else {
            present.setType("empty");
        }
        return answer.addPackets(present).build();
    }

    /** A member's coming (added) or going, as a change of the room's member list. */
    private void recordMembers(String room, SmGatewayCommonProto.UserInfoProto info, boolean added, int online) {
        SmGatewayProto.RoomUsersProto.Builder users = SmGatewayProto.RoomUsersProto.newBuilder().setOnlineUser(online);
        if (added) {
            users.addAddUsers(info);
        } else {
            users.addRemoveUsers(info);
        }
        record(room, USER_LIST_SOURCE, "user_num", users.build().toByteArray());
    }

    /** Drops every connection, as a lost gateway would; the server keeps listening. */
    public void dropConnections() {
        for (Connection connection : connections) {
            connection.close();
        }
    }

    @Override
    public void close() {
        RUNNING.remove(address());
        try {
            server.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Connection connection = new Connection(server.accept());
                connections.add(connection);
                Thread thread = new Thread(connection::run, "gateway-stand-in-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Member {
        final Connection connection;
        final SmGatewayCommonProto.UserInfoProto info;
        final String token;

        Member(Connection connection, SmGatewayCommonProto.UserInfoProto info, String token) {
            this.connection = connection;
            this.info = info;
            this.token = token;
        }
    }

    private final class Connection {
        private final Socket socket;
        private DataOutputStream out;
        private long uid;
        /** The room that this connection's user is in, and the user's token there. */
        private String room;
        private String token = "";
        /** The room ("type:id") whose pre-join this connection's user last passed, with the password that passed it. */
        private String unlocked;
        private String unlockedWith = "";
        /** The room's notice version when the user joined it. */
        private long noticesAtJoin;
        /** Held while the user leaves its room (the socket's thread and a close may both do it). */
        private final Object leaving = new Object();

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    if (in.readInt() != MAGIC) {
                        throw new IOException("bad magic");
                    }
                    int type = in.readInt() & 0xFFFF;
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (type == 1) {
                        onRequest(new RequestProtocol().parseFields(payload));
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            leave();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void onRequest(RequestProtocol request) throws IOException {
            if (request.checksumOf(request.toBytes()) != request.checksum) {
                answer(request, 1, new byte[0]);
                return;
            }
            byte[] body = GatewayPacket.empty().parse(request.body).body;
            try {
                answer(request, 0, handle(request.methodId, request.uid, body).toByteArray());
            } catch (InvalidProtocolBufferException e) {
                answer(request, 1, new byte[0]);
            }
        }

        private MessageLite handle(int method, long requestUid, byte[] body) throws InvalidProtocolBufferException {
            switch (method) {
                case LOGIN: {
                    GatewayProto.LoginRequest login = GatewayProto.LoginRequest.parseFrom(body);
                    uid = login.getUid() != 0 ? login.getUid() : requestUid;
                    String session = login.getSession().isEmpty() ? UUID.randomUUID().toString() : login.getSession();
                    return GatewayProto.LoginResponse.newBuilder().setSession(session).build();
                }
                case BEAT:
                case ROOM_BEAT:
                    return GatewayProto.HeartbeatResponse.newBuilder().setBase(base(0)).build();
                case PRE_JOIN_ROOM: {
                    GatewayProto.PreJoinRoomRequest request = GatewayProto.PreJoinRoomRequest.parseFrom(body);
                    int code = joinCheck.unlocks(request.getBase().getRoomTypeValue(), request.getRoomId(), request.getPassword());
                    if (code == 0) {
                        unlocked = request.getBase().getRoomTypeValue() + ":" + request.getRoomId();
                        unlockedWith = request.getPassword();
                    }
                    return GatewayProto.PreJoinRoomResponse.newBuilder().setBase(base(code)).build();
                }
                case JOIN_ROOM:
                    return join(GatewayProto.JoinRoomRequest.parseFrom(body));
                case LEAVE_ROOM: {
                    GatewayProto.LeaveRoomRequest request = GatewayProto.LeaveRoomRequest.parseFrom(body);
                    boolean inRoom = room != null && token.equals(request.getKtvToken());
                    if (inRoom) {
                        leave();
                    }
                    return GatewayProto.LeaveRoomResponse.newBuilder().setBase(base(inRoom ? 0 : GatewayProto.ei.NOT_IN_ROOM_VALUE)).build();
                }
                case ROOM_MESSAGE:
                    return handOn(GatewayProto.RoomMessageRequest.parseFrom(body));
                case ROOM_USERS: {
                    GatewayProto.GetRoomUsersRequest request = GatewayProto.GetRoomUsersRequest.parseFrom(body);
                    Map<Long, Member> members = room == null || !token.equals(request.getKtvToken()) ? null : rooms.get(room);
                    if (members == null) {
                        return GatewayProto.RoomUsersResponse.newBuilder().setBase(base(GatewayProto.ei.NOT_IN_ROOM_VALUE)).build();
                    }
                    GatewayProto.RoomUsersResponse.Builder users = GatewayProto.RoomUsersResponse.newBuilder().setBase(base(0))
                            .setCount(members.size()).setReflushTime(REFRESH_MILLIS);
                    for (Member member : members.values()) {
                        users.addUser(member.info);
                    }
                    return users.build();
                }
                case INCR_SYNC:
                case INCR_SYNC_V2: {
                    GatewayProto.IncrSyncRequest request = GatewayProto.IncrSyncRequest.parseFrom(body);
                    String asked = request.getBase().getRoomTypeValue() + ":" + request.getUuid();
                    return sync(request.getBase().getRoomTypeValue(), request.getUuid(), request.getSource(), request.getVersion(),
                            asked.equals(room) ? noticesAtJoin : -1);
                }
                case SINGER_STREAM_INFO: {
                    // the room's mode, which the room page opens with; the streams are the voice engine stand-in's
                    GatewayProto.GetSingerStreamInfoRequest request = GatewayProto.GetSingerStreamInfoRequest.parseFrom(body);
                    return GatewayProto.GetSingerStreamInfoResponse.newBuilder().setBase(base(0))
                            .setRoomMode(joinCheck.roomMode(request.getBase().getRoomTypeValue(), request.getStreamId())).build();
                }
                case GET_SEATS: {
                    GatewayProto.GetSeatStatusRequest request = GatewayProto.GetSeatStatusRequest.parseFrom(body);
                    if (member(request.getKtvToken()) == null) {
                        return GatewayProto.GetSeatResponse.newBuilder().setBase(base(GatewayProto.ei.NOT_IN_ROOM_VALUE)).build();
                    }
                    return GatewayProto.GetSeatResponse.newBuilder().setBase(base(0)).addAllSeats(seatsOf(room).values()).build();
                }
                case JOIN_SEAT: {
                    GatewayProto.UpdateSeatRequest request = GatewayProto.UpdateSeatRequest.parseFrom(body);
                    Member member = member(request.getKtvToken());
                    return GatewayProto.SeatOperationResponse.newBuilder().setBase(base(member == null
                            ? GatewayProto.ei.NOT_IN_ROOM_VALUE : takeSeat(room, request.getSeatId(), member.info))).build();
                }
                case QUIT_SEAT: {
                    // the seat to leave is the request's mode
                    GatewayProto.SetSeatModeRequest request = GatewayProto.SetSeatModeRequest.parseFrom(body);
                    Member member = member(request.getKtvToken());
                    return GatewayProto.SeatOperationResponse.newBuilder().setBase(base(member == null
                            ? GatewayProto.ei.NOT_IN_ROOM_VALUE : leaveSeat(room, request.getMode(), member.info))).build();
                }
                case SEAT_ADD_SONG: {
                    GatewayProto.AddSeatSongRequest request = GatewayProto.AddSeatSongRequest.parseFrom(body);
                    Member member = member(request.getKtvToken());
                    return GatewayProto.KTVSeatAddSongResponse.newBuilder().setBase(base(member == null
                            ? GatewayProto.ei.NOT_IN_ROOM_VALUE : addSong(room, request.getSongItem(), member.info))).build();
                }
                case SEAT_SONG_LIST: {
                    GatewayProto.GetSeatSongListRequest request = GatewayProto.GetSeatSongListRequest.parseFrom(body);
                    if (member(request.getKtvToken()) == null) {
                        return GatewayProto.KTVSeatGetSongListResponse.newBuilder().setBase(base(GatewayProto.ei.NOT_IN_ROOM_VALUE)).build();
                    }
                    String[] key = room.split(":");
                    return GatewayProto.KTVSeatGetSongListResponse.newBuilder().setBase(base(0)).setSongInfo(SeatProto.SeatSongInfo.newBuilder()
                            .setPlayWay(autoPlay.getOrDefault(room, false) ? 1 : 0)
                            .addAllItem(songs(Integer.parseInt(key[0]), Long.parseLong(key[1])))).build();
                }
                case SEAT_DELETE_SONG: {
                    // the song is the request's seat id (its sing id)
                    GatewayProto.DeleteSeatSongRequest request = GatewayProto.DeleteSeatSongRequest.parseFrom(body);
                    return GatewayProto.KTVSeatDelSongResponse.newBuilder().setBase(base(
                            songChange(request.getKtvToken(), request.getSeatId(), SmGatewayProto.SeatSongOp.DELETE))).build();
                }
                case SEAT_PLAY_SONG: {
                    GatewayProto.PlaySeatSongRequest request = GatewayProto.PlaySeatSongRequest.parseFrom(body);
                    return GatewayProto.KTVSeatPlaySongResponse.newBuilder().setBase(base(
                            songChange(request.getKtvToken(), request.getSeatId(), SmGatewayProto.SeatSongOp.PLAY))).build();
                }
                case SEAT_UPDATE_SONG: {
                    // the song is the request's song id (its sing id); a song sung ends (STOP)
                    GatewayProto.UpdateSeatSongRequest request = GatewayProto.UpdateSeatSongRequest.parseFrom(body);
                    int code = request.getOp() != SmGatewayProto.SeatSongOp.STOP_VALUE ? GatewayProto.ei.LOGIC_REQUEST_DENIED_VALUE
                            : songChange(request.getKtvToken(), (int) request.getSongId(), SmGatewayProto.SeatSongOp.STOP);
                    return GatewayProto.KTVSeatUpdateSongResponse.newBuilder().setBase(base(code)).build();
                }
                case SEAT_AUTO_PLAY: {
                    GatewayProto.SetSeatAutoPlayRequest request = GatewayProto.SetSeatAutoPlayRequest.parseFrom(body);
                    int code = manager(request.getKtvToken());
                    if (code == 0) {
                        autoPlay.put(room, request.getAutoPlay() == 1);
                        playNext(room, uid);
                    }
                    return GatewayProto.KTVSeatAutoPlayResponse.newBuilder().setBase(base(code)).build();
                }
                case SERVER_TIME: {
                    long now = System.currentTimeMillis();
                    return GatewayProto.SyncServerTimeResponse.newBuilder().setBase(base(0))
                            .setCurrentTime(now / 1000).setCurrentTimeMillis(now).build();
                }
                default:
                    return GatewayProto.CommonResponse.newBuilder().setBase(base(GatewayProto.ei.LOGIC_REQUEST_DENIED_VALUE)).build();
            }
        }

        /** A change of the room's song list by this connection's user: 0, or the code that refuses it. */
        private int songChange(String token, int singId, SmGatewayProto.SeatSongOp op) {
            if (member(token) == null) {
                return GatewayProto.ei.NOT_IN_ROOM_VALUE;
            }
            String[] key = room.split(":");
            boolean manager = joinCheck.manages(Integer.parseInt(key[0]), Long.parseLong(key[1]), uid);
            return op == SmGatewayProto.SeatSongOp.PLAY && !manager ? SONG_NOT_AUTH : changeSong(room, singId, op, uid, manager);
        }

        /** 0 if this connection's user manages its room, or the code that refuses it. */
        private int manager(String token) {
            if (member(token) == null) {
                return GatewayProto.ei.NOT_IN_ROOM_VALUE;
            }
            String[] key = room.split(":");
            return joinCheck.manages(Integer.parseInt(key[0]), Long.parseLong(key[1]), uid) ? 0 : SONG_NOT_AUTH;
        }

        /** This connection's user in its room, if token is the one that it joined with. */
        private Member member(String token) {
            Map<Long, Member> members = room == null || !this.token.equals(token) ? null : rooms.get(room);
            return members == null ? null : members.get(uid);
        }

        private MessageLite join(GatewayProto.JoinRoomRequest request) {
            int roomType = request.getBase().getRoomTypeValue();
            String joining = roomType + ":" + request.getRoomId();
            int code = joinCheck.check(roomType, request.getRoomId(), uid,
                    request.getPassword().isEmpty() && joining.equals(unlocked) ? unlockedWith : request.getPassword());
            if (code != 0) {
                return GatewayProto.JoinRoomResponse.newBuilder().setBase(base(code)).build();
            }
            leave();
            room = joining;
            token = UUID.randomUUID().toString();
            SmGatewayCommonProto.UserInfoProto info = SmGatewayCommonProto.UserInfoProto.newBuilder()
                    .setUid(uid).setNick(joinCheck.name(uid, request.getNickName())).build();
            Map<Long, Member> members = rooms.computeIfAbsent(room, key -> new ConcurrentHashMap<>());
            members.put(uid, new Member(this, info, token));
            synchronized (RoomGatewayStandIn.this) {
                noticesAtJoin = logs.getOrDefault(room + "/" + NOTICE_SOURCE, new ArrayList<>()).size();
            }
            recordMembers(room, info, true, members.size());
            // the room's HTTP gateway (its online user list) is the app's server, which the app.server setting names
            return GatewayProto.JoinRoomResponse.newBuilder().setBase(base(0)).setToken(token)
                    .setOnlineUser(members.size()).setUserInfo(info).setHttpGateway(System.getProperty("app.server", "")).build();
        }

        private void leave() {
            synchronized (leaving) {
                leaveRoom();
            }
        }

        private void leaveRoom() {
            String room = this.room;
            Map<Long, Member> members = room == null ? null : rooms.get(room);
            if (room != null) {
                String[] key = room.split(":");
                joinCheck.left(Integer.parseInt(key[0]), Long.parseLong(key[1]), uid);
            }
            if (members != null) {
                Member gone = members.get(uid);
                if (gone != null) {
                    leaveSeat(room, -1, gone.info);
                }
                members.remove(uid);
                if (gone != null) {
                    recordMembers(room, gone.info, false, members.size());
                }
                if (members.isEmpty()) {
                    rooms.remove(room);
                }
            }
            this.room = null;
            token = "";
        }

        /** Hands a room message on to the room's other members, or to its addressee alone. */
        private MessageLite handOn(GatewayProto.RoomMessageRequest request) {
            Map<Long, Member> members = room == null || !token.equals(request.getKtvToken()) ? null : rooms.get(room);
            if (members == null) {
                return GatewayProto.SendRoomMessageResponse.newBuilder().setBase(base(GatewayProto.ei.NOT_IN_ROOM_VALUE)).build();
            }
            String[] key = room.split(":");
            GatewayProto.RoomMessageCommand message = GatewayProto.RoomMessageCommand.newBuilder()
                    .setRoomType(Integer.parseInt(key[0])).setRoomId(Long.parseLong(key[1]))
                    .setFromUid(uid).setFromNickName(request.getFromNickName()).setToUid(request.getToUid())
                    .setMessage(request.getMessage()).build();
            messages.computeIfAbsent(room, kept -> new CopyOnWriteArrayList<>()).add(message);
            byte[] command = message.toByteArray();
            for (Member member : members.values()) {
                if (member.connection != this && (request.getToUid() == 0 || request.getToUid() == member.info.getUid())) {
                    member.connection.push(ROOM_MESSAGE, command);
                }
            }
            return GatewayProto.SendRoomMessageResponse.newBuilder().setBase(base(0)).build();
        }

        private GatewayProto.BaseResponse base(int code) {
            return GatewayProto.BaseResponse.newBuilder().setRetCode(code).build();
        }

        /** A response (type 2): uid, method, sequence, ret code, length, body, checksum. */
        private void answer(RequestProtocol request, int retCode, byte[] body) {
            byte[] packet = packet(body);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(bytes, IntCodec.longToBytes(request.uid), IntCodec.intToBytes(request.methodId),
                    IntCodec.intToBytes(request.sequence), IntCodec.intToBytes(retCode), IntCodec.intToBytes(packet.length), packet);
            send(2, bytes);
        }

        /** A push (type 3): uid, method, length, body, checksum. */
        void push(int method, byte[] body) {
            byte[] packet = packet(body);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(bytes, IntCodec.longToBytes(uid), IntCodec.intToBytes(method), IntCodec.intToBytes(packet.length), packet);
            send(3, bytes);
        }

        private byte[] packet(byte[] body) {
            GatewayPacket packet = GatewayPacket.empty();
            packet.body = body;
            packet.length = body.length;
            return packet.toBytes();
        }

        private void write(ByteArrayOutputStream bytes, byte[]... parts) {
            for (byte[] part : parts) {
                bytes.write(part, 0, part.length);
            }
        }

        private synchronized void send(int type, ByteArrayOutputStream bytes) {
            byte[] message = bytes.toByteArray();
            write(bytes, IntCodec.intToBytes((int) ChecksumUtils.adler32(message)));
            byte[] payload = bytes.toByteArray();
            try {
                out.writeInt(MAGIC);
                out.writeInt(type);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                // the reading thread sees the closed socket and lets the user leave
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
