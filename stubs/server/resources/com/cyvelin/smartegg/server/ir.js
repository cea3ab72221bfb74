/*
 * IR rule script of the cloud server stand-in (served encrypted as ir_file). The app calls
 * parse_ir(json, pw, md, wd, ws, tp) with a rule air conditioner's rule data (JSON text) and the
 * state to send: power "on"/"off", mode, wind direction, wind speed and temperature "16".."30".
 * Each state key is looked up in its group of the rule data (missing ones count as 0) and packed
 * into a frame: id, power | mode << 1 | speed << 4, temperature | direction << 4, sum of the three.
 * The frame is sent least significant bit first, every bit as a mark and a space taken from
 * rule.bit, then a closing mark. The result is the code body in the egg's packed form (two-byte
 * tokens, 0x40 of the first byte = mark, the rest = microseconds / 2); the app puts the remote's
 * ir_header (packed-code prefix and leader) in front of it.
 */
function parse_ir(json, pw, md, wd, ws, tp) {
    var rule = JSON.parse(json);
    var b1 = value(rule, "pw", pw) | (value(rule, "md", md) << 1) | (value(rule, "ws", ws) << 4);
    var b2 = value(rule, "tp", tp) | (value(rule, "wd", wd) << 4);
    var frame = [rule.id, b1, b2, (rule.id + b1 + b2) & 0xFF];
    var out = "";
    for (var i = 0; i < frame.length; i++) {
        for (var bit = 0; bit < 8; bit++) {
            out += token(rule.bit.mark, true) + token((frame[i] >> bit) & 1 ? rule.bit.one : rule.bit.zero, false);
        }
    }
    return out + token(rule.bit.mark, true);
}

function value(rule, group, key) {
    var values = rule[group];
    return (values && values[key] !== undefined) ? values[key] : 0;
}

function token(us, mark) {
    var half = us >> 1;
    return hex(0x80 | (mark ? 0x40 : 0) | ((half >> 8) & 0x3F)) + hex(half & 0xFF);
}

function hex(b) {
    return (b < 16 ? "0" : "") + b.toString(16).toUpperCase();
}
