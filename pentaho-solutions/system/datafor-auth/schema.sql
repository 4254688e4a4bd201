-- datafor-auth: users, roles, menus and their links (PostgreSQL)
create table users (
	id serial primary key,
	username varchar(100) not null unique,
	password varchar(100),
	title varchar(100),
	company varchar(200),
	dept varchar(200),
	name varchar(200),
	firstname varchar(100),
	lastname varchar(100),
	gender varchar(20),
	dob varchar(50),
	phone varchar(50),
	mobile varchar(50),
	email varchar(200),
	enabled varchar(1) default '1',
	description varchar(500),
	remark varchar(500),
	add_time timestamp,
	create_time timestamp,
	update_time timestamp
);

-- type: 2 user type, 1 built-in, 0 added; lock_record '1' marks a record-locking role
create table roles (
	id serial primary key,
	authority varchar(100) not null unique,
	type varchar(1) default '0',
	lock_record varchar(1) default '0',
	load_date timestamp
);

create table users_roles_rl (
	username varchar(100) not null,
	authority varchar(100) not null,
	load_date timestamp
);

create table menu (
	id integer primary key,
	parent_id integer,
	name varchar(200) not null
);

create table roles_menu_rl (
	roles_id integer not null references roles (id) on delete cascade,
	menu_id integer not null references menu (id) on delete cascade,
	primary key (roles_id, menu_id)
);

insert into roles (authority, type, load_date) values
	('Administrator', '2', now()), ('SYS_Creator', '2', now()), ('SYS_Reader', '2', now()),
	('Authenticated', '1', now()), ('Anonymous', '1', now());

-- admin / password
insert into users (username, password, name, enabled, create_time, update_time)
	values ('admin', md5('password'), 'Administrator', '1', now(), now());
insert into users_roles_rl (username, authority, load_date) values ('admin', 'Administrator', now());

insert into menu (id, parent_id, name) values
	(1, 0, 'Home'), (2, 0, 'Reports'), (3, 0, 'Data'), (4, 0, 'System'),
	(5, 4, 'Users'), (6, 4, 'Roles'), (7, 4, 'Menus');
