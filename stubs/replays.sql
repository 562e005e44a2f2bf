-- Stand-in for the replay site's database: the database `dummy`, its user and the three tables
-- that DatabaseViewer reads, with a few rows each. Loading it again starts afresh.
DROP DATABASE IF EXISTS dummy;
CREATE DATABASE dummy;
CREATE USER IF NOT EXISTS 'dummy'@'localhost' IDENTIFIED BY 'dummy';
GRANT SELECT ON dummy.* TO 'dummy'@'localhost';
USE dummy;

CREATE TABLE map2 (
	id INT PRIMARY KEY,
	local_path VARCHAR(255) NOT NULL,
	server_path VARCHAR(255) NOT NULL
);

CREATE TABLE replay2 (
	id INT AUTO_INCREMENT PRIMARY KEY,
	replay_id VARCHAR(20) NOT NULL,
	download_url VARCHAR(255) NOT NULL,
	matchup VARCHAR(10) NOT NULL,
	name VARCHAR(255) NOT NULL,
	map VARCHAR(255) NOT NULL,
	date VARCHAR(20) NOT NULL,
	local_map_path VARCHAR(255) NOT NULL,
	length VARCHAR(10) NOT NULL,
	rating VARCHAR(10) NOT NULL DEFAULT '',
	winner VARCHAR(100) NOT NULL,
	replay_link VARCHAR(255) NOT NULL,
	map_id INT NOT NULL
);

CREATE TABLE version (
	ID INT PRIMARY KEY,
	version VARCHAR(10) NOT NULL,
	message TEXT NOT NULL
);

INSERT INTO map2 VALUES
	(1, 'Maps/Download/(4)TwistedMeadows.w3x', 'twisted_meadows.w3x'),
	(2, 'Maps/Download/(2)EchoIsles.w3x', 'echo_isles.w3x'),
	(3, 'Maps/Download/(4)Turtle''s Rock.w3x', 'turtles_rock.w3x'),
	(4, 'Maps/Download/(2)LostTemple.w3x', 'na'),
	(5, 'Maps/Download/(6)Monsoon.w3x', 'monsoon.w3x');

INSERT INTO replay2 (replay_id, download_url, matchup, name, map, date, local_map_path, length, rating, winner, replay_link, map_id) VALUES
	('1001', 'HvO Grubby vs Sky.w3g', 'HvO', 'Grubby vs Sky', 'Twisted Meadows', '2026-11-02', 'Maps/Download/(4)TwistedMeadows.w3x', '21:13', 'gold', 'Sky', 'http://localhost:8089/replay/1001', 1),
	('1002', 'NvU Moon vs Happy #2.w3g', 'NvU', 'Moon vs Happy', 'Echo Isles', '2026-11-05', 'Maps/Download/(2)EchoIsles.w3x', '18:40', 'silver', 'Moon', 'http://localhost:8089/replay/1002', 2),
	('1003', 'OvU Lyn vs TH000.w3g', 'OvU', 'Lyn vs TH000', 'Turtle''s Rock', '2026-11-09', 'Maps/Download/(4)Turtle''s Rock.w3x', '25:02', '', 'Lyn', 'http://localhost:8089/replay/1003', 3),
	('1004', 'HvN Infi vs Remind.w3g', 'HvN', 'Infi vs Remind', 'Lost Temple', '2026-11-12', 'Maps/Download/(2)LostTemple.w3x', '14:55', '', 'Infi', 'http://localhost:8089/replay/1004', 4),
	('1005', 'UvU Happy vs Fly.w3g', 'UvU', 'Happy vs Fly', 'Monsoon', '2026-11-20', 'Maps/Download/(6)Monsoon.w3x', '31:47', 'gold', 'Happy', 'http://localhost:8089/replay/1005', 5),
	('1006', 'OvO Fly vs Lyn.w3g', 'OvO', 'Fly vs Lyn', 'Twisted Meadows', '2026-11-28', 'Maps/Download/(4)TwistedMeadows.w3x', '12:20', '', 'Fly', 'http://localhost:8089/replay/1006', 1),
	('1007', 'HvU Sky vs TH000.w3g', 'HvU', 'Sky vs TH000', 'Echo Isles', '2026-12-04', 'Maps/Download/(2)EchoIsles.w3x', '19:33', 'silver', 'TH000', 'http://localhost:8089/replay/1007', 2);

INSERT INTO version VALUES
	(1, '0.9', 'First public version'),
	(2, '1.0', 'Notifier for new replays; faster downloads');
